/*
 * Keeps one process-wide list of NoticeItem objects, sorted by postTime with the newest first, and
 * groups it per app on request. add and remove both go through removeKey, so add never leaves two
 * items with the same key. loadNotices builds new NoticeGroup objects on each call; the groups
 * hold the same stored items.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The notices NoticeListener has seen, newest first. The listener adds from a background task and
 * the notice list reads on the main thread, so every method locks the store.
 */
public class NoticeStore {
    public static NoticeStore instance;
    public ArrayList<NoticeItem> notices = new ArrayList<>();

    public static synchronized NoticeStore getInstance() {
        if (instance == null) {
            instance = new NoticeStore();
        }
        return instance;
    }

    /**
     * A notice posted again under the same key replaces the stored one and moves to the top.
     */
    public synchronized void add(NoticeItem item) {
        removeKey(item.getKey());
        int i = 0;
        // Skips newer items: with post times 300, 200 and 100, adding 250 stops at index 1 and
        // gives 300, 250, 200, 100. An item with an equal time goes before the existing one.
        while (i < notices.size() && notices.get(i).getPostTime() > item.getPostTime()) {
            i++;
        }
        notices.add(i, item);
    }

    public synchronized void remove(Context context, NoticeItem item) {
        removeKey(item.getKey());
    }

    public final void removeKey(String key) {
        // Walks backwards so that removing an element does not shift the ones still to be checked;
        // every match is removed.
        for (int i = notices.size() - 1; i >= 0; i--) {
            if (notices.get(i).getKey().equals(key)) {
                notices.remove(i);
            }
        }
    }

    public synchronized void clear() {
        notices.clear();
    }

    /**
     * One group per app, ordered by each app's newest notice.
     */
    public synchronized ArrayList<NoticeGroup> loadNotices() {
        LinkedHashMap<String, NoticeGroup> groups = new LinkedHashMap<>();
        // Items come newest first, so each app's first item fixes its group's place in the
        // LinkedHashMap's insertion order.
        for (NoticeItem item : notices) {
            NoticeGroup group = groups.get(item.getPackageName());
            if (group == null) {
                group = new NoticeGroup();
                groups.put(item.getPackageName(), group);
            }
            group.getNotices().add(item);
        }
        return new ArrayList<>(groups.values());
    }
}
