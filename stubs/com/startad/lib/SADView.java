// Stand-in for the StartAd banner, an ad service that is not rebuilt here: an empty banner that
// loads no ad.
package com.startad.lib;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class SADView extends FrameLayout {
    public SADView(Context context, String appId) {
        super(context);
    }

    public void loadAd(String language) {
    }

    public void destroy() {
    }

    public void saveInstanceState(Bundle outState) {
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
    }
}
