/*
 * Shows two theme swatches drawn from three parallel arrays indexed by adapter position, reusing
 * BackgroundAdapter's image holder. The current choice is read from AppPreferences on every bind
 * and written on every tap. After a tap the whole list is rebound, so the tick moves to the new
 * choice.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.R;

/**
 * The notice center's two themes; a tap stores the choice under "APP_THEME_NOTY" (0 light, 1 dark).
 */
public class ThemeAdapter extends RecyclerView.Adapter<BackgroundAdapter.ImageItemHolder> {
    /**
     * The three arrays must keep the same length, because getItemCount uses THEME_NAMES.length and
     * binding indexes all three with that position.
     */
    public static final int[] THEME_NAMES = {R.string.theme_light, R.string.theme_dark};
    public static final int[] THEME_COLORS = {Color.WHITE, 0xFF333333};
    public static final int[] TEXT_COLORS = {Color.BLACK, Color.WHITE};
    public Context context;
    public AppPreferences prefs;

    public ThemeAdapter(Context context) {
        this.context = context;
        this.prefs = new AppPreferences(context);
    }

    @NonNull
    @Override
    public BackgroundAdapter.ImageItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BackgroundAdapter.ImageItemHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BackgroundAdapter.ImageItemHolder holder, final int position) {
        holder.image.setBackgroundColor(THEME_COLORS[position]);
        holder.name.setText(THEME_NAMES[position]);
        holder.name.setTextColor(TEXT_COLORS[position]);
        // The default is 0, so when nothing has been saved yet the light theme shows as selected.
        holder.selected.setVisibility(prefs.getInt("APP_THEME_NOTY", 0) == position ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing the bound position works here because the list never changes size or
                // order.
                prefs.putInt("APP_THEME_NOTY", position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return THEME_NAMES.length;
    }
}
