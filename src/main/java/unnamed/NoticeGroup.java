/*
 * Holds one app's notices, in the order NoticeStore.loadNotices adds them, and a display state
 * that starts as NONE for every new group.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The notices of one app, newest first, and whether the notice list shows them expanded.
 */
public class NoticeGroup {
    public ArrayList<NoticeItem> notices = new ArrayList<>();
    public State state = State.NONE;

    public ArrayList<NoticeItem> getNotices() {
        return notices;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public enum State {
        NONE, EXPAND, EXPANDED
    }
}
