/*
 * Plain mutable record of one notification, with no logic of its own. NoticeStore uses key to
 * replace or remove entries, postTime to order them and packageName to group them;
 * NoticeInnerAdapter shows title and content.
 */
package unnamed;

import android.app.PendingIntent;

/**
 * One posted notification as NoticeListener reads it. setText and getContent are the same field.
 */
public class NoticeItem {
    public PendingIntent contentIntent;
    public long postTime;
    public String packageName;
    public int id;
    /**
     * Must not be null for an item in NoticeStore, whose removeKey calls equals on each stored
     * key.
     */
    public String key;
    public String groupKey;
    public String content;
    /**
     * A null title, like null content, hides its text view in NoticeInnerAdapter.
     */
    public String title;

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getContent() {
        return content;
    }

    public void setText(String text) {
        this.content = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
