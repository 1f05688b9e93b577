/*
 * Binds each AppInfo in apps, by position, to an inflated item_app row of icon and label, and
 * forwards a tap on the row to the listener given at construction. The constructor keeps the
 * caller's list itself, so a caller that changes it calls refresh to redraw the rows.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.R;

import java.util.ArrayList;

/**
 * Grid of the apps that match the search: icon and label, a tap hands the app to the listener.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    public Context context;
    public ArrayList<AppInfo> apps;
    public OnAppClickListener listener;

    public AppListAdapter(Context context, ArrayList<AppInfo> apps, OnAppClickListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot false lets RecyclerView add the row itself while the parent's layout params
        // still size it.
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        final AppInfo app = apps.get(position);
        holder.icon.setImageDrawable(app.getIcon());
        holder.name.setText(app.getLabel());
        // Each bind sets a new listener capturing that row's app, so a recycled row never reports
        // the app it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAppClick(app);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        // Redraws every row, since the caller does not say which entries of apps changed.
        notifyDataSetChanged();
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgAppIcon);
            name = itemView.findViewById(R.id.tvAppName);
        }
    }

    public interface OnAppClickListener {
        void onAppClick(AppInfo app);
    }
}
