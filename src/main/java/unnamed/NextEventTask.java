/*
 * Finds the earliest calendar event that starts between now and the coming midnight and delivers
 * it once to a listener. doInBackground queries the calendar provider off the main thread and
 * turns the first row into a CalendarEvent with HH:mm start and end times. onPostExecute then
 * passes that result, or null, to the listener on the main thread. The task reads through the
 * context's content resolver, so it needs calendar read access.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CalendarContract;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Reads the next event of today from the calendar provider: the first one that starts between now
 * and midnight. Hands null to the listener when there is none.
 */
public class NextEventTask extends AsyncTask<Void, Void, CalendarEvent> {
    public Context context;
    public OnEventLoadedListener listener;

    public NextEventTask(Context context, OnEventLoadedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public CalendarEvent doInBackground(Void... params) {
        // Start of tomorrow: at 14:30 today, adding a day and zeroing the time fields gives 00:00
        // tomorrow, the exclusive upper bound of the query.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        String[] projection = {CalendarContract.Events._ID, CalendarContract.Events.TITLE,
                CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND};
        String selection = CalendarContract.Events.DTSTART + " >= ? AND " + CalendarContract.Events.DTSTART + " < ?";
        String[] args = {String.valueOf(System.currentTimeMillis()), String.valueOf(midnight.getTimeInMillis())};
        // Sorted by start time, ascending, so the first row is the soonest event. getLong and
        // getString below read columns by their index in projection.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, projection, selection,
                args, CalendarContract.Events.DTSTART + " ASC");
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            return new CalendarEvent(String.valueOf(cursor.getLong(0)), cursor.getString(1), cursor.getString(2),
                    format.format(cursor.getLong(3)), format.format(cursor.getLong(4)));
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onPostExecute(CalendarEvent event) {
        listener.onEventLoaded(event);
    }

    public interface OnEventLoadedListener {
        void onEventLoaded(CalendarEvent event);
    }
}
