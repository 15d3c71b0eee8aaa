package com.kinggrid.iapppdf.emdev.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/*
 * Plain stand-in for the base activity of the Kinggrid iAppPDF SDK (com.kinggrid.iapppdf, a
 * vendor PDF/signature SDK that can't be had). Only the member the app reads is kept: context,
 * the SDK activity created last, until it is destroyed.
 */
public abstract class AbstractActionActivity extends Activity {
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }
}
