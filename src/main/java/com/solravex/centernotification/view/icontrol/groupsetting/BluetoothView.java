/*
 * Provides a Bluetooth tile that keeps its own enabled flag, read from the default
 * BluetoothAdapter at construction. A click flips the flag and icon at once, and a handler
 * performs the toggle through AppLauncher and reports onToggled 300 ms later. The constructor
 * registers a receiver for adapter and ACL actions, and the owner must call unregister to release
 * it. The flag is re-read from the adapter only when syncState is called, and isBluetoothOn
 * returns the cached flag. Press, release and long-press hooks are forwarded to the
 * OnAnimationListener.
 */
package com.solravex.centernotification.view.icontrol.groupsetting;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.AttributeSet;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.base.ImageBase;

import unnamed.AppLauncher;

@SuppressLint("AppCompatCustomView")
public class BluetoothView extends ImageBase {
    public OnAnimationListener listener;

    public IntentFilter filter;
    public Context context;
    public Handler handler;

    public BluetoothView.BluetoothReceiver receiver;
    /**
     * The cached on/off state used by the icon and by isBluetoothOn. It may differ from the
     * adapter until syncState runs.
     */
    public boolean enabled;

    public BluetoothView(Context context) {
        super(context);
        initReceiver(context);
    }

    public BluetoothView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReceiver(context);
    }

    public BluetoothView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initReceiver(context);
    }

    private void initReceiver(Context context) {
        this.context = context;
        // The Handler binds to the Looper of the thread running the constructor, so the delayed
        // toggle runs on that thread.
        handler = new Handler();
        receiver = new BluetoothView.BluetoothReceiver();
        filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // The receiver is registered on the constructing context and stays registered until
        // unregister is called.
        context.registerReceiver(receiver, filter);
        //Init enabled flags
        syncState();
    }

    @Override
    public void onClickAction() {
        // The flag and icon flip at once. The real toggle and onToggled follow 300 ms later.
        enabled = !enabled;
        updateIcon();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The toggle comes after the flag was already flipped. If the system toggle fails,
                // the flag keeps the flipped value until syncState is called.
                AppLauncher.toggleBluetooth();
                if (listener != null) {
                    listener.onToggled();
                }
            }
        }, 300);
    }

    @Override
    public void onPressAnimation() {
        if (listener != null) {
            listener.onPressStarted();
        }
    }

    @Override
    public void onReleaseAnimation() {
        if (listener != null) {
            listener.onPressEnded();
        }
    }

    @Override
    public void onLongPressAnimation() {
        if (listener != null) {
            listener.onLongPressed();
        }
    }

    /**
     * Call this once per registration. Context.unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered.
     */
    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public boolean isBluetoothOn() {
        return enabled;
    }

    public void syncState() {
        // The flag is read before the icon is drawn, so the icon matches the adapter as it is at
        // this moment.
        readAdapterState();
        updateIcon();
    }

    public final void readAdapterState() {
        // getDefaultAdapter() returns null on devices without Bluetooth, which count as off.
        @SuppressLint("MissingPermission") BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            enabled = false;
        } else {
            enabled = true;
        }
    }

    /**
     * Draws only from the cached flag and makes no system call. This lets the click path show the
     * new state before the toggle happens.
     */
    public final void updateIcon() {
        if (!enabled) {
            setImageResource(R.drawable.ic_bluetooth_off);
        } else {
            setImageResource(R.drawable.ic_bluetooth_on);
        }
    }

    public void setOnAnimationListener(ImageBase.OnAnimationListener listener) {
        this.listener = listener;
    }

    public class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
}
