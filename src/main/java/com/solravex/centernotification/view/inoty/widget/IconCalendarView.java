/*
 * Shows today's short weekday name and two-digit day of month, read from the device clock when the
 * view is built and again on each refreshDate call.
 */
package com.solravex.centernotification.view.inoty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravex.centernotification.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class IconCalendarView extends LinearLayout {

    public TextView dayOfWeekText;
    public TextView dayOfMonthText;

    public IconCalendarView(Context context) {
        super(context);
        initView(context);
    }

    public IconCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IconCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Inflates into this view before looking up the two labels, because refreshDate writes to them
     * straight away.
     */
    public final void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_icon_calendar, this, true);
        dayOfWeekText = findViewById(R.id.tvDayOfWeek);
        dayOfMonthText = findViewById(R.id.tvDayOfMonth);
        refreshDate();
    }

    /**
     * Both formats use the default locale and time zone. For example, the 5th of a month shows as
     * "05", and the weekday appears in the locale's short form, such as "Mon" in English. The
     * labels change only when this method is called, so nothing rolls over at midnight on its own.
     */
    public void refreshDate(){
        Calendar c = Calendar.getInstance();

        SimpleDateFormat dayOfWeek = new SimpleDateFormat("EEE");
        SimpleDateFormat dayOfMonth = new SimpleDateFormat("dd");

        dayOfWeekText.setText(dayOfWeek.format(c.getTime()));
        dayOfMonthText.setText(dayOfMonth.format(c.getTime()));
    }
}
