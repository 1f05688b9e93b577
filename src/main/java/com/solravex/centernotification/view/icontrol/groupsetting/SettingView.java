/*
 * Hosts four quick-setting tiles for airplane mode, mobile data, Wi-Fi and Bluetooth, inflated
 * from one layout, and routes each tile's gesture callbacks to a single SettingListener. initViews
 * binds the tiles by id and gives each one an anonymous OnAnimationListener. Press and release
 * animate this container down and up. Long press, toggle and tap are forwarded only while a
 * listener is set. refreshStates asks every tile to re-read its state, and unbindReceivers
 * releases the registrations the tiles hold, such as the broadcast receiver WifiView registers
 * when it is built.
 */
package com.solravex.centernotification.view.icontrol.groupsetting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.base.ConstraintLayoutBase;
import com.solravex.centernotification.view.icontrol.base.ImageBase;

public class SettingView extends ConstraintLayoutBase {

    /**
     * Child tiles are found by id in initViews, which every constructor calls, so they are set
     * once construction finishes, provided the layout contains those ids.
     */
    public AirPlaneView airPlaneView;
    public MobileDataView mobileDataView;
    public WifiView wifiView;
    public BluetoothView bluetoothView;

    /**
     * The one target for tile events. It may be null, and every forwarding callback checks for
     * that. setOnSettingListener replaces it rather than adding another.
     */
    public SettingListener settingListener;

    public SettingView(Context context) {
        super(context);
        initViews(context);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Releases each tile's registration. Call it when this panel is torn down, because WifiView
     * registered its receiver with the Context in its own constructor.
     */
    public void unbindReceivers() {
        wifiView.unregisterReceiver();
        bluetoothView.unregister();
        mobileDataView.unregister();
        airPlaneView.unregister();
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this container, so the
     * lookups below must come after it. Being final keeps subclasses from overriding a method the
     * constructors call.
     */
    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_control_setting, this, true);
        airPlaneView = findViewById(R.id.airplane_action);
        mobileDataView = findViewById(R.id.data_action);
        wifiView = findViewById(R.id.wifi_action);
        bluetoothView = findViewById(R.id.bluetooth_action);
        airPlaneView.setOnAnimationListener(new ImageBase.OnAnimationListener() {
            @Override
            public void onLongPressed() {
                // A long press opens the expanded panel, and only while a listener is set. With no
                // listener it neither notifies nor animates, but press and release still animate.
                if (settingListener != null) {
                    settingListener.onActionStart();
                    animateDown();
                }
            }

            @Override
            public void onToggled() {
                // Each toggle reports completion differently: airplane and mobile data end the
                // action, Wi-Fi reports its own toggle, and Bluetooth passes its new state.
                if (settingListener != null) {
                    settingListener.onActionEnd();
                }
            }

            // Airplane taps forward nothing, unlike the mobile data and Wi-Fi tiles, which ask the
            // listener to open settings.
            @Override
            public void onTapped() {

            }

            @Override
            public void onPressStarted() {
                animateDown();
            }

            @Override
            public void onPressEnded() {
                animateUp();
            }
        });
        // Follows the airplane tile's pattern, except that a tap asks the listener to open
        // settings.
        mobileDataView.setOnAnimationListener(new ImageBase.OnAnimationListener() {
            @Override
            public void onLongPressed() {
                if (settingListener != null) {
                    settingListener.onActionStart();
                    animateDown();
                }
            }

            @Override
            public void onToggled() {
                if (settingListener != null) {
                    settingListener.onActionEnd();
                }
            }

            @Override
            public void onTapped() {
                if (settingListener != null) {
                    settingListener.onOpenSettings();
                }
            }

            @Override
            public void onPressStarted() {
                animateDown();
            }

            @Override
            public void onPressEnded() {
                animateUp();
            }
        });
        // Wi-Fi toggles report through onWifiToggled instead of onActionEnd. Its tap reaches here
        // only on Android 10 (Q) and later, because WifiView.onTap forwards taps only there.
        wifiView.setOnAnimationListener(new ImageBase.OnAnimationListener() {
            @Override
            public void onLongPressed() {
                if (settingListener != null) {
                    settingListener.onActionStart();
                    animateDown();
                }
            }

            @Override
            public void onToggled() {
                if (settingListener != null) {
                    settingListener.onWifiToggled();
                }
            }

            @Override
            public void onTapped() {
                if (settingListener != null) {
                    settingListener.onOpenSettings();
                }
            }

            @Override
            public void onPressStarted() {
                animateDown();
            }

            @Override
            public void onPressEnded() {
                animateUp();
            }
        });
        bluetoothView.setOnAnimationListener(new ImageBase.OnAnimationListener() {
            @Override
            public void onLongPressed() {
                if (settingListener != null) {
                    settingListener.onActionStart();
                    animateDown();
                }
            }

            @Override
            public void onToggled() {
                if (settingListener != null) {
                    // The state is read from the tile at the moment of the toggle callback, so the
                    // listener receives whatever isBluetoothOn returns then.
                    settingListener.onStateChanged(bluetoothView.isBluetoothOn());
                }
            }

            // Bluetooth taps forward nothing to the listener.
            @Override
            public void onTapped() {
            }

            @Override
            public void onPressStarted() {
                animateDown();
            }

            @Override
            public void onPressEnded() {
                animateUp();
            }
        });
    }

    public void refreshStates() {
        mobileDataView.updateIcon();
        wifiView.refreshState();
        airPlaneView.updateState();
        bluetoothView.syncState();
    }

    /**
     * Passing null stops all forwarding, but press and release still animate the container.
     */
    public void setOnSettingListener(SettingListener listener) {
        settingListener = listener;
    }

    /**
     * Sources of each callback: onActionStart comes from a long press on any tile, onActionEnd
     * from airplane and mobile data toggles, onWifiToggled from Wi-Fi, onStateChanged from
     * Bluetooth, and onOpenSettings from mobile data and Wi-Fi taps.
     */
    public interface SettingListener {
        void onActionStart();

        void onStateChanged(boolean isBluetoothOn);

        void onOpenSettings();

        void onActionEnd();

        void onWifiToggled();
    }
}
