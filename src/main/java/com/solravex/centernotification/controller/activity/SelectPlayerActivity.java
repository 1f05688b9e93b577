/*
 * Lists the apps that can receive media button broadcasts and shows them in a vertical
 * RecyclerView. onCreate inflates the layout, then loadPlayers fills the players list from the
 * package manager, then setupViews binds the back button and hands that list to a PlayerAdapter.
 * The adapter receives the list object itself, so the load must come first or it would be given
 * null.
 */
package com.solravex.centernotification.controller.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.PlayerAdapter;
import unnamed.PlayerInfo;

public class SelectPlayerActivity extends AppCompatActivity {


    public ImageView backButton;
    public RecyclerView playerList;
    public ArrayList<PlayerInfo> players;
    public PlayerAdapter playerAdapter;

    public SelectPlayerActivity() {
    }

    // Collects every receiver or service that handles media button events
    public final void loadPlayers() {
        // A new list is made on each call, and each match becomes a PlayerInfo holding the package
        // name and the component class name.
        players = new ArrayList<>();


        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        PackageManager pm = getPackageManager();
        // Flags 0 asks for no extra match options; an empty result leaves the list empty and the
        // screen shows no rows.
        List<ResolveInfo> resolveInfos = pm.queryBroadcastReceivers(intent, 0);
        for (ResolveInfo resolveInfo :  resolveInfos) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if(activityInfo != null){
                this.players.add(new PlayerInfo(activityInfo.packageName, activityInfo.name));
            }else{
                // Checked only when activityInfo is null; a match carrying neither kind of info is
                // skipped.
                ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                if(serviceInfo != null){
                    players.add(new PlayerInfo(serviceInfo.packageName, serviceInfo.name));
                }
            }
        }
    }

    public final void setupViews() {
        backButton = findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button behaves like the system back key.
                onBackPressed();
            }
        });

        playerList = findViewById(R.id.music_player_list);
        playerList.setLayoutManager(new LinearLayoutManager(this));
        playerAdapter = new PlayerAdapter(this, players);
        playerList.setAdapter(playerAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_music_player);
        loadPlayers();
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
