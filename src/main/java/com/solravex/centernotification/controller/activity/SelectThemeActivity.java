/*
 * Shows the available themes in a horizontal RecyclerView backed by a ThemeAdapter.
 */
package com.solravex.centernotification.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.R;

import unnamed.ThemeAdapter;

public class SelectThemeActivity extends AppCompatActivity implements View.OnClickListener {


    public Context context;


    public RecyclerView themeList;
    public ThemeAdapter themeAdapter;


    /**
     * Uses the context field, so onCreate must set it before calling this; called earlier, the
     * adapter would receive null.
     */
    public final void setupThemeList() {
        themeList = findViewById(R.id.rc_background);
        // Horizontal and not reversed, so items run left to right.
        themeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        themeAdapter = new ThemeAdapter(context);
        themeList.setAdapter(themeAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout that holds the rc_background list before setupThemeList looks it up.
        setContentView(R.layout.activity_choose_theme);
        context = this;
        setupThemeList();
    }



    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View view) {


    }
}
