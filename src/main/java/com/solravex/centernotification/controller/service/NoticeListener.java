/*
 * Mirrors the system's status-bar notifications into the shared NoticeStore and announces each
 * change with an "action_notice_change" broadcast. The system calls onNotificationPosted and
 * onNotificationRemoved, and each one turns the StatusBarNotification into a NoticeItem through
 * createNoticeItem, skips null results, updates the store and broadcasts. loadActiveNotices and
 * clearNotices start LoadActiveNoticesTask, which adds every active notification on a background
 * thread and broadcasts once it finishes. Other code reaches the running service through the
 * static instance, which the lifecycle callbacks set and clear.
 */
package com.solravex.centernotification.controller.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import unnamed.NoticeItem;
import unnamed.NoticeStore;

/**
 * Suppresses lint's NewApi check for the whole class; cancelNotice is the only place that branches
 * on SDK level.
 */
@SuppressLint("NewApi")
public class NoticeListener extends NotificationListenerService {
    /**
     * Set in both onCreate and onBind, and null until the system creates or binds the service and
     * again once it is destroyed, so getInstance can return null.
     */
    public static NoticeListener instance;
    /**
     * Starts true and only loadActiveNotices clears it; nothing in this class reads it, so callers
     * can use it to run the first load once.
     */
    public boolean initialLoadPending = true;

    /**
     * Static bridge that LoadActiveNoticesTask uses to build items from its background thread.
     */
    public static NoticeItem toNoticeItem(NoticeListener noticeListener, StatusBarNotification statusBarNotification) {
       return noticeListener.createNoticeItem(statusBarNotification);
    }

    /**
     * Static bridge used by the task's onPostExecute to send the change broadcast.
     */
    public static void notifyChange(NoticeListener noticeListener) {
       noticeListener.sendChangeBroadcast();
    }


    public static NoticeListener getInstance() {
        return instance;
    }

    /**
     * The order matters: cancel what the listener may cancel, empty the store, then reload
     * whatever the system left active, so the store ends up matching the status bar and a
     * broadcast follows.
     */
    public void clearNotices() {
        cancelAllNotifications();
        NoticeStore.getInstance().clear();
        new LoadActiveNoticesTask().execute();
    }


    /**
     * Any exception from the system call is printed and swallowed, so the caller gets no sign of
     * failure.
     */
    public void cancelNotices(String[] keys) {
        try {
            cancelNotifications(keys);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Below Lollipop the notification is found by package and id with a null tag; from Lollipop on
     * the key alone identifies it.
     */
    public void cancelNotice(String packageName, int id, String key) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cancelNotification(packageName, null, id);
            } else {
                cancelNotification(key);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    // Returns null for notifications posted by this app itself.
    public final NoticeItem createNoticeItem(StatusBarNotification statusBarNotification) {
        // The check is a substring match on the whole key against this app's package name.
        String key = statusBarNotification.getKey();
        if (key.contains(getPackageName())) {
            return null;
        }
        NoticeItem item = new NoticeItem();
        item.setContentIntent(statusBarNotification.getNotification().contentIntent);
        item.setPostTime(statusBarNotification.getPostTime());
        item.setPackageName(statusBarNotification.getPackageName());
        item.setId(statusBarNotification.getId());
        item.setKey(key);
        item.setGroupKey(statusBarNotification.getGroupKey());
        try {
            // Title and text are copied with toString, so any text styling is dropped, and a
            // missing extra leaves that field unset; an exception is printed and the partly filled
            // item is still returned.
            if (!(statusBarNotification.getNotification() == null || statusBarNotification.getNotification().extras == null)) {
                if (statusBarNotification.getNotification().extras.get(Notification.EXTRA_TEXT) != null) {
                    item.setText(statusBarNotification.getNotification().extras.get(Notification.EXTRA_TEXT).toString());
                }
                if (statusBarNotification.getNotification().extras.get(Notification.EXTRA_TITLE) != null) {
                    item.setTitle(statusBarNotification.getNotification().extras.get(Notification.EXTRA_TITLE).toString());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return item;
    }


    /**
     * The flag is cleared before the task starts, and this method does not check it, so each call
     * starts another load.
     */
    public void loadActiveNotices() {
        initialLoadPending = false;
        new LoadActiveNoticesTask().execute();
    }

    public final void sendChangeBroadcast() {
        // The intent carries only the action, so receivers learn that something changed but not
        // what.
        sendBroadcast(new Intent("action_notice_change"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        instance = this;
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the reference only while it still points at this object, so an instance set in
        // the meantime is kept.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        NoticeItem item = createNoticeItem(statusBarNotification);
        if (item != null) {
            NoticeStore.getInstance().add(item);
            sendChangeBroadcast();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
        NoticeItem item = createNoticeItem(statusBarNotification);
        if (item != null) {
            // A fresh item is built from the removed notification and passed with this context;
            // matching it to the stored entry is left to NoticeStore.
            NoticeStore.getInstance().remove(this, item);
            sendChangeBroadcast();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * getActiveNotifications runs off the main thread. An exception ends the loop but keeps the
     * items already added, and onPostExecute broadcasts either way, because both paths return
     * null.
     */
    public class LoadActiveNoticesTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            try {
                for (StatusBarNotification statusBarNotification : NoticeListener.this.getActiveNotifications()) {
                    NoticeItem item = toNoticeItem(NoticeListener.this, statusBarNotification);
                    if (item != null) {
                        NoticeStore.getInstance().add(item);
                    }
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            notifyChange(NoticeListener.this);
        }
    }

}
