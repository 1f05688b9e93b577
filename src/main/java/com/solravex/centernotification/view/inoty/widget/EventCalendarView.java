/*
 * Shows the next calendar event in a themed card, or a prompt text when calendar access is missing
 * or no event is found. The constructors inflate the layout and set up the permission prompt
 * state. loadEvents, called later, runs NextEventTask only when READ_CALENDAR is granted and fills
 * the card from the event the task reports. Taps on the prompt or on the event are sent out as
 * broadcasts with action action_open_app_lockscreen, whose package_name_app_open extra says what
 * to open. applyTheme picks light or dark colours from the APP_THEME_NOTY preference.
 */
package com.solravex.centernotification.view.inoty.widget;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.inoty.base.ImageBackgroundView;
import com.solravex.centernotification.view.inoty.base.MaskView;

import unnamed.CalendarEvent;
import unnamed.NextEventTask;
import unnamed.PermissionChecker;
import unnamed.AppPreferences;

public class EventCalendarView extends MaskView {

    public Context context;

    public ImageBackgroundView backgroundView;
    public RelativeLayout topLayout;
    public ConstraintLayout borderLayout;
    public TextView topText;
    public TextView permissionText;
    public ConstraintLayout eventContainer;
    public TextView titleText;
    public TextView descText;
    public TextView timeText;
    public View colorView;
    /**
     * Last event reported by NextEventTask, or null when none was found. The event click reads it,
     * so a tap before any load or after an empty result sends nothing.
     */
    public CalendarEvent nextEvent;

    /**
     * One listener serves both the permission prompt and the event container, told apart by
     * comparing the clicked view by identity. The prompt is wired in initView only when permission
     * is missing, and loadEvents unwires it once permission is granted. After a grant, a tap on
     * the no-event text therefore does nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == permissionText) {
                Intent open = new Intent("action_open_app_lockscreen");
                // Here the extra holds a request keyword rather than a package name.
                open.putExtra("package_name_app_open", "request_permission_calendar_lockscreen");
                context.sendBroadcast(open);
            } else if (v == eventContainer) {
                if (nextEvent != null) {
                    Intent open = new Intent("action_open_app_lockscreen");
                    open.putExtra("package_name_app_open", "open_event_next_up");
                    // The event id travels in a second extra, next to the open_event_next_up
                    // keyword.
                    open.putExtra("id_event_next_up ", nextEvent.getId());
                    context.sendBroadcast(open);

                }
            }
        }
    };

    public EventCalendarView(Context context) {
        super(context);
        initView(context);
    }

    public EventCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EventCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called by all three constructors. The views must be looked up before applyTheme runs,
     * because applyTheme colours them directly. Without calendar permission, the prompt is shown
     * and made clickable, and the event container and colour bar are hidden. With permission,
     * nothing is changed here, and the layout's own visibility stays until loadEvents delivers a
     * result.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_event_calendar, this, true);
        backgroundView = findViewById(R.id.background);
        topLayout = findViewById(R.id.ll_top);
        borderLayout = findViewById(R.id.ll_boder);
        setViewBackground(backgroundView);
        permissionText = findViewById(R.id.tvPermissionCalendar);
        eventContainer = findViewById(R.id.containerEvent);
        titleText = findViewById(R.id.tv_title);
        descText = findViewById(R.id.tvDes);
        timeText = findViewById(R.id.tvTime);
        colorView = findViewById(R.id.color);
        topText = findViewById(R.id.tv_top);
        if (!PermissionChecker.getInstance().isGranted(context, Manifest.permission.READ_CALENDAR)) {
            permissionText.setText(context.getString(R.string.access_permission_calendar));
            permissionText.setVisibility(VISIBLE);
            eventContainer.setVisibility(GONE);
            permissionText.setOnClickListener(clickListener);
            colorView.setVisibility(GONE);
        }
        applyTheme();
    }

    /**
     * Does nothing without READ_CALENDAR, so the prompt from initView stays in place. With it, the
     * event container becomes clickable, the prompt stops reacting, and each call runs a new
     * NextEventTask. The listener below updates the views when that task reports back.
     */
    public void loadEvents() {
        if (PermissionChecker.getInstance().isGranted(context, Manifest.permission.READ_CALENDAR)) {
            eventContainer.setOnClickListener(clickListener);
            permissionText.setOnClickListener(null);
            new NextEventTask(this.context, new NextEventTask.OnEventLoadedListener() {
                @Override
                public void onEventLoaded(CalendarEvent event) {
                    // Stored before the null check, so an empty result also clears an event from
                    // an earlier load and the click handler cannot open a stale event.
                    nextEvent = event;
                    if (event != null) {
                        permissionText.setVisibility(GONE);
                        eventContainer.setVisibility(VISIBLE);
                        titleText.setText(event.getTitle());
                        // A null or empty description hides its line instead of leaving a blank
                        // row.
                        if (event.getDescription() != null && !event.getDescription().equals("")){
                            descText.setVisibility(VISIBLE);
                            descText.setText(event.getDescription());
                        }else{
                            descText.setVisibility(GONE);
                        }

                        // Start and end values are joined by string concatenation into "from
                        // <start> to <end>", in whatever form CalendarEvent returns them.
                        timeText.setText("from " + event.getStartTime() + " to " + event.getEndTime());
                        colorView.setVisibility(VISIBLE);
                    } else {
                        // With no event, the prompt text is reused for the no-event message and
                        // the event card is hidden. The colour bar keeps whatever visibility it
                        // had before.
                        permissionText.setVisibility(VISIBLE);
                        eventContainer.setVisibility(GONE);
                        permissionText.setText(R.string.no_event_today_widget);
                    }

                }
            }).execute();
        }
    }

    /**
     * Theme 0 is the light style: light backgrounds, a dark accent bar and black text. It is also
     * used when the preference is unset. Any other value gives the dark style with white text.
     * Only colours change, so calling this again after the preference changes leaves visibility
     * alone.
     */
    public void applyTheme() {
        if (AppPreferences.getInstance(this.context).getInt("APP_THEME_NOTY", 0) == 0) {
            topLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundRadiusWhite1));
            borderLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundRadiusWhite2));
            colorView.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundRadiusDark));
            topText.setTextColor(context.getResources().getColor(R.color.color_black));
            permissionText.setTextColor(context.getResources().getColor(R.color.color_black));
            titleText.setTextColor(context.getResources().getColor(R.color.color_black));
            descText.setTextColor(context.getResources().getColor(R.color.color_black));
            timeText.setTextColor(context.getResources().getColor(R.color.color_black));
        } else {
            topLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundRadiusDark));
            borderLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundRadiusDark1));
            colorView.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundRadiusWhite1));
            topText.setTextColor(context.getResources().getColor(R.color.color_white));
            permissionText.setTextColor(context.getResources().getColor(R.color.color_white));
            titleText.setTextColor(context.getResources().getColor(R.color.color_white));
            descText.setTextColor(context.getResources().getColor(R.color.color_white));
            timeText.setTextColor(context.getResources().getColor(R.color.color_white));
        }
    }
}
