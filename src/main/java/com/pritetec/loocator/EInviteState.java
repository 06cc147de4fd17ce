/*
 * Maps invite states to and from integer codes 0 to 3, where None is 0.
 */
package com.pritetec.loocator;

public enum EInviteState {
	None, Inviting, Accepted, Cancelled;
	
	public static EInviteState fromInt(int rValue) {
		// Any code outside 1 to 3, including negatives, falls back to None; toInt reverses this
		// mapping exactly.
		EInviteState out = None;
		switch (rValue) {
		case 1:
			out = Inviting;
			break;
		case 2:
			out = Accepted;
			break;
		case 3:
			out = Cancelled;
			break;
		default:
			break;
		}
		return out;
	}
	
	public int toInt(){
		int out = 0;
		switch (this) {
		case Accepted:
			out = 2;
			break;
		case Cancelled:
			out = 3;
			break;
		case Inviting:
			out = 1;
			break;
		case None:
			break;
		default:
			break;
		}
		return out;
	}
}
