/*
 * On any broadcast it receives, calls loadSuggestApps on the ServiceHub singleton with the
 * receiving context.
 */
package com.solravex.centernotification.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ServiceHub;

public class LoadSuggestAppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceHub.getInstance().loadSuggestApps(context);
    }
}
