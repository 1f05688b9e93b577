/*
 * Lets the user choose which controls appear and in what order, using a "selected" list that can
 * be reordered by dragging and a "more" list. The "more" list holds the default controls plus
 * installed apps that can be launched and are not system apps. onCreate reads the saved keys and
 * the style index and builds the views, then after 300 ms runs LoadAppsTask, which fills the two
 * ArrayLists that the adapters display. Tapping an item moves it to the other list. Saving stores
 * the style in preferences and the ordered keys in ControlConfig, then sends the
 * "broadcast_change_control_custom" broadcast. The back key opens a dialog that asks whether to
 * save.
 */
package com.solravex.centernotification.controller.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.ControlConfig;
import unnamed.ControlItem;
import unnamed.DragStartCallback;
import androidx.recyclerview.widget.ItemTouchHelper;
import com.bumptech.glide.Glide;
import unnamed.ItemMoveCallback;
import unnamed.MoreControlAdapter;
import unnamed.SelectedControlAdapter;

public class CustomizeControlViewActivity extends AppCompatActivity {
    public RecyclerView selectedList;
    public RecyclerView moreList;
    public AlertDialog exitDialog;
    public ImageView style1Image;
    public ImageView style2Image;
    public ImageView backButton;
    public TextView saveButton;
    public ProgressDialog progressDialog;
    public ArrayList<ControlItem> selectedControls;
    public ArrayList<ControlItem> moreControls;
    public SelectedControlAdapter selectedAdapter;
    public MoreControlAdapter moreAdapter;
    public View style1Selected;
    public View style2Selected;
    public ItemTouchHelper touchHelper;
    /**
     * Keys read from ControlConfig in onCreate. LoadAppsTask uses them to decide what starts as
     * selected, and saveControls overwrites them with the current order.
     */
    public String[] savedControls;
    /**
     * 0 marks style 1, and any other value marks style 2. It is kept under "style_control", but
     * style taps only change this field until saveControls runs.
     */
    public int styleIndex = 0;
    public AppPreferences prefs;

    /**
     * Needs selectedControls and moreControls to exist already. The adapters hold these same list
     * objects, so the load task fills them on the main thread and refresh shows the result. The
     * waiting dialog cannot be cancelled; onPostExecute dismisses it.
     */
    public final void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        style1Image = findViewById(R.id.control_style1);
        style2Image = findViewById(R.id.control_style2);
        style1Selected = findViewById(R.id.selectedStyle1);
        style2Selected = findViewById(R.id.selectedStyle2);
        style1Image.setOnClickListener(clickListener);
        style2Image.setOnClickListener(clickListener);
        selectedList = findViewById(R.id.list_selected_control);
        selectedList.setNestedScrollingEnabled(false);
        selectedList.setLayoutManager(new LinearLayoutManager(this));
        selectedAdapter = new SelectedControlAdapter(this, selectedControls, dragStartListener, selectedItemListener);
        selectedList.setAdapter(selectedAdapter);
        ItemMoveCallback callback = new ItemMoveCallback(selectedAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(selectedList);
        moreList = findViewById(R.id.list_more_control);
        moreList.setNestedScrollingEnabled(false);
        moreList.setLayoutManager(new LinearLayoutManager(this));
        moreAdapter = new MoreControlAdapter(this, moreControls, moreItemClickListener);
        moreList.setAdapter(moreAdapter);
        backButton = findViewById(R.id.bt_back);
        saveButton = findViewById(R.id.tv_save);
        backButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        Glide.with(this).load(R.drawable.control_style1).into(style1Image);
        Glide.with(this).load(R.drawable.control_style2).into(style2Image);
        updateStyleVisibility();
    }

    /**
     * The selected adapter calls this when a drag begins, passing the row's ViewHolder to
     * touchHelper. touchHelper is set in initViews before any row exists.
     */
    public DragStartCallback dragStartListener = new DragStartCallback() {

        @Override
        public void onDragStart(RecyclerView.ViewHolder viewHolder) {
            touchHelper.startDrag(viewHolder);
        }
    };

    public MoreControlAdapter.MoreControlClickListener moreItemClickListener = new MoreControlAdapter.MoreControlClickListener() {
        @Override
        public void onItemClick(int position) {
            // The item is appended to the end of the selected list. For example, tapping position
            // 2 of [A, B, C] adds C after the last selected item and leaves [A, B].
            selectedControls.add(moreControls.get(position));
            moreControls.remove(moreControls.get(position));
            // Both lists changed, so both adapters are refreshed.
            selectedAdapter.refresh();
            moreAdapter.refresh();
        }
    };


    /**
     * Both buttons finish the activity, and YES saves first. Because the dialog cannot be
     * cancelled, the user must pick one of the two buttons.
     */
    public final void createExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to save?");
        builder.setPositiveButton("YES", new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                saveControls();
                dialog.cancel();
                finish();
            }
        });
        builder.setNegativeButton("NO", new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        builder.setCancelable(false);
        exitDialog = builder.create();
    }

    /**
     * The array matches selectedControls in length and order, so the row at position i is stored
     * at index i. The style index goes to AppPreferences, separate from the keys. The broadcast
     * carries no extras.
     */
    public final void saveControls() {
        prefs.putInt("style_control", styleIndex);
        savedControls = new String[selectedControls.size()];
        for (int i = 0; i < selectedControls.size(); i++)
            savedControls[i] = selectedControls.get(i).getKey();

        ControlConfig config = ControlConfig.getInstance(this);
        config.saveControls(savedControls);
        Intent intent = new Intent("broadcast_change_control_custom");
        sendBroadcast(intent);
        Toast.makeText(this, "Saved!", Toast.LENGTH_SHORT).show();
    }


    /**
     * Pressing back does not finish the activity directly. Only the exit dialog's buttons finish
     * it.
     */
    @Override
    public void onBackPressed() {
        exitDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_control);

        // Must be loaded before LoadAppsTask runs, because doInBackground reads this array.
        savedControls = ControlConfig.getInstance(this).loadControls();
        // Both lists must exist before initViews, because the adapters keep these same objects.
        selectedControls = new ArrayList<>();
        moreControls = new ArrayList<>();
        prefs = new AppPreferences(this);
        // With no stored value the default is 0, so style 1 is marked.
        styleIndex = prefs.getInt("style_control", 0);
        initViews();
        // The dialog is built once here, so onBackPressed can show it right away.
        createExitDialog();
        // The load task starts 300 ms later on the main looper, while the undismissable progress
        // dialog from initViews is already showing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new LoadAppsTask(CustomizeControlViewActivity.this).execute();
            }
        }, 300);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void updateStyleVisibility() {
        if (styleIndex == 0) {
            style1Selected.setVisibility(View.VISIBLE);
            style2Selected.setVisibility(View.GONE);
        } else {
            style1Selected.setVisibility(View.GONE);
            style2Selected.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener serves four views and tells them apart by identity. The back view goes through
     * onBackPressed, so it also shows the exit dialog.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == backButton) onBackPressed();
            else if (view == saveButton) saveControls();
            else if (view == style1Image) {
                styleIndex = 0;
                updateStyleVisibility();
            } else if (view == style2Image) {
                styleIndex = 1;
                updateStyleVisibility();
            }
        }
    };

    public SelectedControlAdapter.SelectedControlListener selectedItemListener = new SelectedControlAdapter.SelectedControlListener() {

        @Override
        public void onRemove(int position) {
            if (selectedControls.size() > 0) {
                // The removed item is inserted at index 0, so the most recently removed control
                // shows at the top of the more list. For example, removing B from [A, B] with more
                // [C] gives [A] and [B, C].
                moreControls.add(0, selectedControls.get(position));
                selectedControls.remove(selectedControls.get(position));
                selectedAdapter.refresh();
                moreAdapter.refresh();
            }
        }

        @Override
        public void onMove(int start, int end) {
        }
    };

    /**
     * Linear scan that returns the first item whose key equals the given key, or null if none
     * matches. The key argument must not be null, since equals is called on it.
     */
    public final ControlItem findControlByKey(ArrayList<ControlItem> list, String key) {
        for (int i = 0; i < list.size(); i++) {
            if (key.equals(list.get(i).getKey())) return list.get(i);
        }
        return null;
    }

    /**
     * Inner class that reads the outer savedControls and writes into the outer lists only in
     * onPostExecute.
     */
    public class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        public Context context;
        // Built off the main thread; onPostExecute hands them to the lists the adapters show.
        public ArrayList<ControlItem> more = new ArrayList<>();
        public ArrayList<ControlItem> selected = new ArrayList<>();

        public LoadAppsTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            PackageManager packageManager = context.getPackageManager();
            List<ApplicationInfo> packages =
                    packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            // Defaults come first, in array order. DEFAULT_ICONS is indexed with the same i, so it
            // needs at least as many entries as DEFAULT_CONTROLS.
            for (int i = 0; i < ControlConfig.DEFAULT_CONTROLS.length; i++) {
                ControlItem control = new ControlItem(1, ControlConfig.DEFAULT_CONTROLS[i], ControlConfig.DEFAULT_ICONS[i], ControlConfig.DEFAULT_CONTROLS[i]);
                more.add(control);
            }

            for (ApplicationInfo packageInfo : packages) {
                Intent launchIntent = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
                // Keeps only packages with a launch intent whose flags mark them as neither system
                // nor updated system apps. The label becomes the name, the package name becomes
                // the key, and the icon is 0.
                if (launchIntent != null && (packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    String key = packageInfo.packageName;
                    String label = packageInfo.loadLabel(getPackageManager()).toString();
                    ControlItem control = new ControlItem(0, label, 0, key);
                    more.add(control);
                }
            }
            // Selected items follow the order of savedControls, not the scan order. For example,
            // saved ["b", "a"] with more [a, b] gives selected [b, a]. A saved key with no
            // matching item, such as an uninstalled app, is skipped.
            for (int i = 0; i < savedControls.length; i++) {
                ControlItem app = findControlByKey(more, savedControls[i]);
                if (app != null) {
                    selected.add(app);
                    more.remove(app);
                }

            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, so the adapters' shared lists are filled
            // there rather than in doInBackground.
            moreControls.addAll(more);
            selectedControls.addAll(selected);
            selectedAdapter.refresh();
            moreAdapter.refresh();
            // The progress dialog is dismissed 300 ms after both adapters refresh.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 300);

        }
    }

}
