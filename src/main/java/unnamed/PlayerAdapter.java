/*
 * Shows one row per PlayerInfo with the app's icon and name, both looked up by package through
 * AppIconLoader on every bind. The adapter keeps the caller's list, not a copy, and nothing here
 * notifies it of changes, so whoever changes the list must refresh the adapter. Only packageName
 * is read, and a tap hands it to AppLauncher.launchApp.
 */
package unnamed;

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
 * The media players. A tap opens the chosen player, so that its media session becomes the one the
 * music views follow.
 */
public class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.PlayerViewHolder> {
    public Context context;
    public ArrayList<PlayerInfo> players;

    public PlayerAdapter(Context context, ArrayList<PlayerInfo> players) {
        this.context = context;
        this.players = players;
    }

    @NonNull
    @Override
    public PlayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlayerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_player, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PlayerViewHolder holder, int position) {
        // Captured per bind. Rebinding a recycled holder sets a new listener, so a tap launches
        // the package last bound to that row.
        final String packageName = players.get(position).packageName;
        holder.icon.setImageDrawable(AppIconLoader.getAppIcon(context, packageName));
        holder.label.setText(AppIconLoader.getAppName(context, packageName));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLauncher.launchApp(context, packageName);
            }
        });
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class PlayerViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;

        public PlayerViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.im_icon);
            label = view.findViewById(R.id.tv_label);
        }
    }
}
