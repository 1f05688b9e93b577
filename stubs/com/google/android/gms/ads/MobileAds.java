/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): called members only. With no ad network, no ad is ever loaded. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls the listener at once, where the SDK calls it after initializing.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
