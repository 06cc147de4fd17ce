/*
 * Fragment base exposing the application as CApp, or null when detached.
 */
package com.pritetec.loocator;

import android.support.v4.app.Fragment;

public class CFrg extends Fragment {

	protected CApp App() {
		return getActivity() != null ? (CApp) getActivity().getApplication() : null;
	}

}
