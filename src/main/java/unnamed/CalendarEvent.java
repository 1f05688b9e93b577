/*
 * A plain holder of one event's five string fields, public and also read through getters. The
 * times are text, so nothing here compares or sorts events by them.
 */
package unnamed;

/**
 * A calendar event as the next-event card shows it. The id is the provider's event id as text,
 * the times are already formatted.
 */
public class CalendarEvent {
    public String id;
    public String title;
    public String description;
    public String startTime;
    public String endTime;

    public CalendarEvent(String id, String title, String description, String startTime, String endTime) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
