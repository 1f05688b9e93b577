/*
 * Shows a note-app tile that, 300 ms after a tap, notifies the setting listener and then launches
 * the first installed package that matched a fixed package id or contains "memo". The search runs
 * once in initView and its result stays in appList for launchApp, so an app installed later is not
 * found until a new view is built.
 */
package com.solravex.centernotification.view.icontrol.groupapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Toast;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.base.ImageBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.SettingClickListener;

public class MemoView extends ImageBase {
    public Context context;
    public Handler handler;
    public SettingClickListener clickListener;
    public PackageManager packageManager;
    /**
     * Holds at most one entry, since the loop breaks on the first match; "packageName" is the only
     * key read back, while "appName" holds the loaded label.
     */
    public ArrayList<HashMap<String, Object>> appList;

    public MemoView(Context context) {
        super(context);
        initView(context);
    }

    public MemoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MemoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onRelease() {

    }

    private void initView(Context context) {
        this.context = context;
        // Main looper, so the posted click work runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        appList = new ArrayList<>();
        packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        // Remember only the first installed note-taking app
        for (PackageInfo packageInfo : packageInfos) {
            // Both tests run on the lowercased package id, so "org.example.MemoPad" matches
            // through "memo"; whichever qualifying package the list yields first wins.
            if (packageInfo.packageName.toLowerCase().contains("com.google.android.keep") || packageInfo.packageName.toLowerCase().contains("memo")) {
                HashMap<String, Object> appInfo = new HashMap<>();
                appInfo.put("appName", packageInfo.applicationInfo.loadLabel(packageManager));
                appInfo.put("packageName", packageInfo.packageName);
                appList.add(appInfo);
                break;
            }
        }
        setImageResource(R.drawable.icon_note_app);
        setScaleType(ScaleType.CENTER_INSIDE);
        setBackgroundResource(R.drawable.background_boder_radius_gray);
    }

    @Override
    public void onClick() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (clickListener != null) {
                    clickListener.onSettingClick();
                }
                // Runs after the listener in the same runnable, so the listener hears of the tap
                // first even when the launch then finds nothing.
                launchApp();
            }
        },300);
    }

    @Override
    public void onShow() {
        show();
    }

    @Override
    public void onHide() {
        hide();
    }

    public final void launchApp() {
        // No match gives a long toast; a match with no launchable activity yields a null intent,
        // and the tap then does nothing.
        if (appList.size()>=1){
            String packageName = (String) appList.get(0).get("packageName");
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) context.startActivity(intent);
        }else{
            Toast.makeText(context, "Application not found", Toast.LENGTH_LONG).show();
        }
    }

    public void setOnClickSettingListener(SettingClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
