/*
 * Shows each image from the background asset folder as a grid cell, decoding it from assets on
 * every bind, and marks the cell whose position equals the stored "background_default_index". A
 * tap stores that position, asks a running ICenterService to reload the background, and rebinds
 * every cell so the mark moves.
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
import com.solravex.centernotification.controller.service.ICenterService;

import java.util.List;

/**
 * The images of assets/background/, in the order the centers index them; a tap stores the index
 * under "background_default_index" and a running service reloads it.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ImageItemHolder> {
    public Context context;
    public AppPreferences prefs;
    public List<String> images;

    public BackgroundAdapter(Context context) {
        this.context = context;
        this.prefs = new AppPreferences(context);
        // This order fixes the index each image is stored under, so adding or removing assets
        // changes which image a stored index shows.
        this.images = AppIconLoader.listAssets(context, "background");
    }

    @NonNull
    @Override
    public ImageItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageItemHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageItemHolder holder, final int position) {
        holder.image.setImageBitmap(AppIconLoader.loadAssetBitmap(context, "background/" + images.get(position)));
        // With nothing stored, the default 0 marks the first image.
        holder.selected.setVisibility(prefs.getInt("background_default_index", 0) == position ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.putInt("background_default_index", position);
                // getInstance() is null when no service runs; the choice is then only stored.
                if (ICenterService.getInstance() != null) {
                    ICenterService.getInstance().loadBackground();
                }
                // Every cell rebinds because both the old and the new choice change their mark,
                // and the old position is not kept here.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * A cell of item_image: the picture, its name and the frame marking the stored choice.
     */
    public static class ImageItemHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public View selected;

        public ImageItemHolder(View view) {
            super(view);
            image = view.findViewById(R.id.im_image);
            name = view.findViewById(R.id.tv_name);
            selected = view.findViewById(R.id.v_selected);
        }
    }
}
