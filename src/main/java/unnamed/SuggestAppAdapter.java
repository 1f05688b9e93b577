/*
 * Binds a list of AppItem objects into AppListAdapter's view holder, one item_app row per entry.
 * Each bind sets the icon, the label and the adapter's current text colour, and attaches a click
 * handler that passes only the package name to the OnAppClickListener. The list is kept by
 * reference, so changes the caller makes to it show only after refresh() or another full rebind.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.R;

import java.util.ArrayList;

/**
 * Grid of suggested apps: icon and label, a tap hands the package name to the listener. The label
 * colour follows the card's style.
 */
public class SuggestAppAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    public Context context;
    public ArrayList<AppItem> apps;
    public OnAppClickListener listener;
    public int textColor;

    public SuggestAppAdapter(Context context, ArrayList<AppItem> apps, OnAppClickListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
        // Starts as the color_black resource until setTextColor replaces it.
        textColor = context.getResources().getColor(R.color.color_black);
    }

    @NonNull
    @Override
    public AppListAdapter.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppListAdapter.AppViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppListAdapter.AppViewHolder holder, int position) {
        final AppItem app = apps.get(position);
        holder.icon.setImageDrawable(app.getIcon());
        holder.name.setText(app.getLabel());
        holder.name.setTextColor(textColor);
        // The handler captures the app read at bind time, so a recycled holder always reports
        // whichever item was last bound to it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAppClick(app.getPackageName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setTextColor(int textColor) {
        // Every row has to be rebound because each bind reads textColor.
        this.textColor = textColor;
        notifyDataSetChanged();
    }

    public interface OnAppClickListener {
        void onAppClick(String packageName);
    }
}
