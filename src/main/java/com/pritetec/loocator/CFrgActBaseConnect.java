package com.pritetec.loocator;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.startad.lib.SADView;

/**
 * Activity that connects through the application before showing its content. Subclasses build
 * their UI in onConnect, not in onCreate.
 */
public class CFrgActBaseConnect extends CFrgActBase {


    protected SADView mSadView;
    private boolean mConnected;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // savedInstanceState is final so the callback can pass it on to onConnect after the
        // connection finishes.
        App().connect(this, new Runnable() {
            @Override
            public void run() {
                checkConnect(savedInstanceState);
            }
        });
    }

    private void checkConnect(Bundle savedInstanceState) {
        // When the user is not logged in, this opens the login screen and closes this activity. In
        // that case onConnect never runs and isConnected stays false.
        if (!App().isLoggined()) {
            startActivity(new Intent(this, CActLogin.class));
            finish();
        } else {
            mConnected = true;
            onConnect(savedInstanceState);
        }
    }

    protected void onConnect(Bundle savedInstanceState) {
    }

    protected void showBanner() {
        // Creates the banner only once, and does nothing when the layout has no banner_container.
        if (mSadView == null) {
            RelativeLayout banner_container = (RelativeLayout) findViewById(R.id.banner_container);
            if (banner_container != null) {
                mSadView = new SADView(this, "YOUR_SAD_APP_ID");
                banner_container.addView(mSadView);

                // Ads load in Russian only when the language resource is "ru" in any case; every
                // other language gets English.
                if( getString(R.string.language).equalsIgnoreCase("ru") )
                    mSadView.loadAd("ru");
                else
                    mSadView.loadAd("en");
            }
        }
    }

    @Override
    protected void onDestroy() {
        if( mSadView != null )
            mSadView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if( mSadView != null )
            mSadView.saveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if( mSadView != null )
            mSadView.restoreInstanceState(savedInstanceState);
    }

    public boolean isConnected() {
        return mConnected;
    }
}
