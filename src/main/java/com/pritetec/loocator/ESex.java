/*
 * Converts sex values to integer codes and back: 0 is None, 1 is Male and 2 is Female.
 */
package com.pritetec.loocator;

public enum ESex {
    None, Male, Female;

    public int toInt(){
        int out = 0;
        switch (this){
            case Female:
                out = 2;
                break;
            case Male:
                out = 1;
                break;
            default:
                break;
        }
        return out;
    }

    static ESex fromInt(int rSex){
        // Unknown codes such as 3 or -1 return None; fromInt is package-private.
        ESex out = None;
        switch (rSex){
            case 1:
                out = Male;
                break;
            case 2:
                out = Female;
                break;
            default:
                break;
        }
        return out;
    }
}
