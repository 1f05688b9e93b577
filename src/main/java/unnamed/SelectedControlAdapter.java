/*
 * Binds the caller's list of ControlItem objects and reports edits to the listener. The drag
 * handle reports the touched holder to dragStartCallback, and whoever runs the drag calls
 * onRowMoved for each step. onRowMoved moves the item in the shared list, animates the move and
 * tells the listener. Remove works differently: the adapter only passes the position on, and the
 * caller must change the list and notify, for example through refresh.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.R;

import java.util.ArrayList;

/**
 * The controls shown in the control center, in their order. Each row has a remove button and a drag
 * handle; the list is the caller's own, so moves and removals reach it directly.
 */
public class SelectedControlAdapter extends RecyclerView.Adapter<SelectedControlAdapter.ControlViewHolder> {
    public Context context;
    public ArrayList<ControlItem> controls;
    public DragStartCallback dragStartCallback;
    public SelectedControlListener listener;

    public interface SelectedControlListener {
        void onRemove(int position);

        void onMove(int start, int end);
    }

    public SelectedControlAdapter(Context context, ArrayList<ControlItem> controls, DragStartCallback dragStartCallback, SelectedControlListener listener) {
        this.context = context;
        this.controls = controls;
        this.dragStartCallback = dragStartCallback;
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }

    public void onRowMoved(int start, int end) {
        // Remove, then insert. With A, B, C, D and a move from 0 to 2, removing A leaves B, C, D,
        // and inserting at 2 gives B, C, A, D, so the item ends at index end as notifyItemMoved
        // expects.
        controls.add(end, controls.remove(start));
        notifyItemMoved(start, end);
        listener.onMove(start, end);
    }

    @NonNull
    @Override
    public ControlViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ControlViewHolder(LayoutInflater.from(context).inflate(R.layout.item_control, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final ControlViewHolder holder, int position) {
        holder.bind(context, controls.get(position));
        holder.action.setText(R.string.remove);
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the position stays current after moves. RecyclerView
                // returns NO_POSITION, which is -1, while the row's removal is pending.
                listener.onRemove(holder.getAdapterPosition());
            }
        });
        holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch starts a drag. Returning false leaves the event unconsumed
                // for other handling.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragStartCallback.onDragStart(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return controls.size();
    }

    /**
     * A row of item_control; apps (type 0) show their own icon, the built-in controls their icon
     * resource.
     */
    public static class ControlViewHolder extends RecyclerView.ViewHolder {
        public TextView action;
        public ImageView icon;
        public TextView label;
        public TextView dragHandle;

        public ControlViewHolder(View view) {
            super(view);
            action = view.findViewById(R.id.tv_action);
            icon = view.findViewById(R.id.im_icon);
            label = view.findViewById(R.id.tv_label);
            dragHandle = view.findViewById(R.id.tv_drag);
        }

        public void bind(Context context, ControlItem item) {
            // For app controls, the key is used as the package name.
            if (item.type == 0) {
                icon.setImageDrawable(AppIconLoader.getAppIcon(context, item.getKey()));
            } else {
                icon.setImageResource(item.icon);
            }
            label.setText(item.label);
        }
    }
}
