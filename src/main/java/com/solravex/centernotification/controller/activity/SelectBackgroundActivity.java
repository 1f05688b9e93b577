/*
 * Lets the user pick a background mode, stored as the int "background_selected": 0 for the
 * background button, 1 for transparent, 2 for current wallpaper and 3 for blur. Each click writes
 * the value and then highlights that button with the white rounded drawable, giving the other
 * three the gray one. Choosing 3, whether by click or because 3 was saved when the screen opens,
 * also starts screen capture. It uses ICenterService's capture intent if there is one, otherwise
 * it opens ScreenCaptureActivity. A horizontal list shows the BackgroundAdapter items.
 */
package com.solravex.centernotification.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.R;
import com.solravex.centernotification.controller.screenrecord.ScreenCaptureActivity;
import com.solravex.centernotification.controller.screenrecord.ScreenCaptureService;
import com.solravex.centernotification.controller.service.ICenterService;

import unnamed.AppPreferences;
import unnamed.BackgroundAdapter;
import androidx.core.content.ContextCompat;

public class SelectBackgroundActivity extends AppCompatActivity implements View.OnClickListener {
    public RecyclerView backgroundList;
    public Button transparentButton;
    public Button currentWallpaperButton;
    public Button blurButton;
    public Button backgroundButton;
    /**
     * Mode read from preferences in onCreate and used only for the first highlight. Clicks write
     * the preference but do not update this field.
     */
    public int selectedBackground;
    public BackgroundAdapter backgroundAdapter;
    /**
     * Set to this activity in onCreate. It must be set before initViews, which passes it to the
     * adapter and to highlightSelection.
     */
    public Context context;
    public AppPreferences prefs;

    /**
     * Must run after context and selectedBackground are set. The final highlight can start screen
     * capture when the saved mode is 3.
     */
    public final void initViews() {
        transparentButton = findViewById(R.id.bg_transparent);
        currentWallpaperButton = findViewById(R.id.bg_current_wallpaper);
        blurButton = findViewById(R.id.bg_blur_screen);
        backgroundButton = findViewById(R.id.bg_background);
        backgroundList = findViewById(R.id.rc_background);

        transparentButton.setOnClickListener(this);
        currentWallpaperButton.setOnClickListener(this);
        blurButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);

        backgroundList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        backgroundAdapter = new BackgroundAdapter(context);
        backgroundList.setAdapter(backgroundAdapter);
        highlightSelection(selectedBackground);
    }

    /**
     * Values outside 0 to 3 change no button. Each branch sets all four buttons, so exactly one
     * ends up white.
     */
    public final void highlightSelection(int backgroundSelected) {
        if (backgroundSelected == 0) {
            backgroundButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_white_50));
            currentWallpaperButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            blurButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            transparentButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
        } else if (backgroundSelected == 1) {
            transparentButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_white_50));
            currentWallpaperButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            blurButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            backgroundButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
        } else if (backgroundSelected == 2) {
            currentWallpaperButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_white_50));
            backgroundButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            blurButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            transparentButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
        } else if (backgroundSelected == 3) {
            blurButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_white_50));
            currentWallpaperButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            backgroundButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            transparentButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));

            // Asked every time mode 3 is highlighted, including when the screen opens. A non-null
            // intent lets the capture service start without opening ScreenCaptureActivity.
            Intent screenIntent = ICenterService.getInstance().getScreenCaptureIntent();
            if (screenIntent != null) {
                startService(ScreenCaptureService.createStartIntent(this, RESULT_OK, screenIntent));
            } else {
                Intent intent = new Intent(SelectBackgroundActivity.this, ScreenCaptureActivity.class);
                intent.putExtra("Screen Recorder", 0);
                // NEW_TASK is set because the activity is started from the application context,
                // not from this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == transparentButton) {
            // The preference is written before the highlight, so mode 3 is already saved when
            // capture starts.
            prefs.putInt("background_selected", 1);
            highlightSelection(1);
        } else if (view == currentWallpaperButton) {
            prefs.putInt("background_selected", 2);
            highlightSelection(2);
        } else if (view == blurButton) {
            prefs.putInt("background_selected", 3);
            highlightSelection(3);
        } else if (view == backgroundButton) {
            prefs.putInt("background_selected", 0);
            highlightSelection(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_background);
        context = this;
        prefs = new AppPreferences(this);
        selectedBackground = prefs.getInt("background_selected", 0);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
