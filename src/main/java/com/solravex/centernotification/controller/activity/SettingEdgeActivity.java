/*
 * Edits the edge panel: which screen edge it sits on, its size, and two colors. Each change is
 * sent at once as a broadcast with action broadcast_change_setting_edge and written to
 * AppPreferences, with change_type 0 for position, 1 for size, 2 for the control color and 3 for
 * the notice color. onCreate creates the preferences and reads the saved position. It then binds
 * and restores every control in bindViews, and only then ticks the matching radio, which needs the
 * radios bound. isActive is true only between onResume and onStop.
 */
package com.solravex.centernotification.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.solravex.centernotification.R;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import unnamed.AppPreferences;
import unnamed.ScrollViewUtils;

public class SettingEdgeActivity extends AppCompatActivity {


    /**
     * Static, so it is shared by every instance of this activity; set in onResume and cleared in
     * onStop.
     */
    public static boolean isActive = false;
    public AppPreferences settings;


    public ScrollView scrollContainer;
    public ImageView backButton;
    public LinearLayout topEdgeLayout;
    public LinearLayout leftEdgeLayout;
    public LinearLayout rightEdgeLayout;
    public LinearLayout bottomEdgeLayout;
    public RadioButton topRadio;
    public RadioButton leftRadio;
    public RadioButton rightRadio;
    public RadioButton bottomRadio;
    public SeekBar sizeSeekBar;
    public ColorSeekBar controlColorBar;
    public ColorSeekBar noticeColorBar;
    public int edgeWidth;


    /**
     * One listener serves the back button and the four edge rows, telling them apart by identity
     * against the bound fields.
     */
    public View.OnClickListener edgeClickListener = new View.OnClickListener(){


        @Override
        public void onClick(View view){
            if(view == backButton){
                onBackPressed();
            } else if(view == topEdgeLayout) {
                applyEdgePosition(0);
            } else if(view == leftEdgeLayout){
                applyEdgePosition(1);
            } else if(view == rightEdgeLayout){
                // Right maps to 3 and bottom to 2, matching the position codes in updateEdgeRadios
                // rather than the order of the rows here.
                applyEdgePosition(3);
            } else if(view == bottomEdgeLayout){
                applyEdgePosition(2);
            }
        }
    };
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener(){


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
            // Fires for every progress change, not only those from the user, so any setProgress
            // made after the listener is attached also broadcasts and saves the width.
            applyEdgeWidth(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public ColorSeekBar.OnColorChangeListener controlColorListener = new ColorSeekBar.OnColorChangeListener() {
        @Override
        public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
            // The broadcast carries the combined color with alpha, while the two bar positions are
            // saved separately so bindViews can restore the sliders.
            broadcastEdgeColor(color);
            settings.putInt("color_with_alpha_edge_control_selected", color);
            settings.putInt("color_edge_control_selected", colorBarPosition);
            settings.putInt("alpha_edge_control_selected", alphaBarPosition);

        }
    };

    public ColorSeekBar.OnColorChangeListener noticeColorListener = new ColorSeekBar.OnColorChangeListener() {
        @Override
        public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
            // Works like the control color listener but uses the notice keys and change_type 3.
            broadcastNoticeColor(color);
            settings.putInt("color_with_alpha_edge_notice_selected", color);
            settings.putInt("color_edge_notice_selected", colorBarPosition);
            settings.putInt("alpha_edge_notice_selected", alphaBarPosition);
        }
    };

    /**
     * Both color broadcasts put the value under the same edge_color extra, so only change_type
     * tells the receiver which color changed.
     */
    public final void broadcastEdgeColor(int color) {
        Intent intent = new Intent("broadcast_change_setting_edge");
        intent.putExtra("change_type", 2);
        intent.putExtra("edge_color", color);
        sendBroadcast(intent);
    }


    public final void broadcastNoticeColor(int color) {
        Intent intent = new Intent("broadcast_change_setting_edge");
        intent.putExtra("change_type", 3);
        intent.putExtra("edge_color", color);
        sendBroadcast(intent);
    }


    /**
     * Broadcasts the new position, persists it, then syncs the radios so the chosen edge is the
     * one checked.
     */
    public final void applyEdgePosition(int edgePosition){
        Intent intent = new Intent("broadcast_change_setting_edge");
        intent.putExtra("change_type", 0);
        intent.putExtra("edge_position", edgePosition);
        sendBroadcast(intent);
        settings.putInt("edge_position", edgePosition);
        updateEdgeRadios(edgePosition);
    }

    /**
     * Broadcasts the size under edge_size but persists it under edge_width, the key bindViews
     * reads back.
     */
    public final void applyEdgeWidth(int width){
        Intent intent = new Intent("broadcast_change_setting_edge");
        intent.putExtra("change_type", 1);
        intent.putExtra("edge_size", width);
        sendBroadcast(intent);
        settings.putInt("edge_width", width);
    }


    // Positions: 0 top, 1 left, 2 bottom, 3 right
    public final void updateEdgeRadios(int edgePosition){
        // Each branch checks one radio and clears the other three; any value outside 0 to 3 leaves
        // all four as they were.
        if(edgePosition == 0){
            topRadio.setChecked(true);
            leftRadio.setChecked(false);
            rightRadio.setChecked(false);
            bottomRadio.setChecked(false);
        } else if(edgePosition == 1){
            leftRadio.setChecked(true);
            topRadio.setChecked(false);
            rightRadio.setChecked(false);
            bottomRadio.setChecked(false);
        } else if(edgePosition == 2){
            bottomRadio.setChecked(true);
            topRadio.setChecked(false);
            leftRadio.setChecked(false);
            rightRadio.setChecked(false);
        } else if(edgePosition == 3){
            rightRadio.setChecked(true);
            topRadio.setChecked(false);
            leftRadio.setChecked(false);
            bottomRadio.setChecked(false);
        }
    }


    public final void bindViews(){
        this.scrollContainer = findViewById(R.id.scrollView);
        ScrollViewUtils.disableOverScroll(this.scrollContainer);
        this.backButton = findViewById(R.id.bt_back);
        this.topEdgeLayout = findViewById(R.id.llTop);
        this.leftEdgeLayout = findViewById(R.id.llLeft);
        this.rightEdgeLayout = findViewById(R.id.llRight);
        this.bottomEdgeLayout = findViewById(R.id.llBot);
        this.topRadio = findViewById(R.id.radio_top);
        this.leftRadio = findViewById(R.id.radio_left);
        this.rightRadio = findViewById(R.id.radio_right);
        this.bottomRadio = findViewById(R.id.radio_bot);
        this.sizeSeekBar = findViewById(R.id.seekbar_size);
        // The size bar runs from 0 to half the screen width in pixels; on a 1080 px wide display
        // the maximum is 540.
        this.sizeSeekBar.setMax(getResources().getDisplayMetrics().widthPixels / 2);
        // With no saved width the default is that same maximum, so a first launch starts with the
        // bar at its end.
        int width = settings.getInt("edge_width", getResources().getDisplayMetrics().widthPixels / 2);
        this.edgeWidth = width;
        // Progress is restored before the listener is attached on the next line, so restoring it
        // does not broadcast or re-save the width.
        this.sizeSeekBar.setProgress(width);
        this.sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        this.controlColorBar = findViewById(R.id.seekbar_color_control);
        // Saved bar positions default to 250 for the color and 0 for the alpha; like the size bar,
        // they are applied before the listener is attached.
        int colorPosition = settings.getInt("color_edge_control_selected", 250);
        this.controlColorBar.setColorBarPosition(colorPosition);


        int alphaPosition = settings.getInt("alpha_edge_control_selected", 0);
        this.controlColorBar.setAlphaBarPosition(alphaPosition);

        // Pass the listener for the edge control color
        this.controlColorBar.setOnColorChangeListener(controlColorListener);
        // Set up the color seek bar for the edge notice color
        this.noticeColorBar = findViewById(R.id.seekbar_color_notice);

        // Get the saved color position for the edge notice color
        int noticeColorPosition = settings.getInt("color_edge_notice_selected", 250);
        this.noticeColorBar.setColorBarPosition(noticeColorPosition);
        int noticeAlphaPosition = settings.getInt("alpha_edge_notice_selected", 0);
        this.noticeColorBar.setAlphaBarPosition(noticeAlphaPosition);
        this.noticeColorBar.setOnColorChangeListener(noticeColorListener);
        this.backButton.setOnClickListener(edgeClickListener);
        this.topEdgeLayout.setOnClickListener(edgeClickListener);
        this.leftEdgeLayout.setOnClickListener(edgeClickListener);
        this.rightEdgeLayout.setOnClickListener(edgeClickListener);
        this.bottomEdgeLayout.setOnClickListener(edgeClickListener);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_edge);
        this.settings = new AppPreferences(this);
        // Read before bindViews but applied after it, since updateEdgeRadios needs the radios
        // bound; with nothing saved the top edge, 0, is selected.
        int edgePosition = settings.getInt("edge_position", 0);
        bindViews();
        updateEdgeRadios(edgePosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }
}
