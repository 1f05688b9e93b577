/*
 * Lists the ControlItems not yet chosen, using the same row holder as the selected list. Each
 * row's action becomes an Add button and its drag handle is hidden. The list is kept by reference,
 * so the owner changes it and then calls refresh to show the change.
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
 * The controls and apps not shown yet; a tap on a row's add button hands its position to the
 * listener.
 */
public class MoreControlAdapter extends RecyclerView.Adapter<SelectedControlAdapter.ControlViewHolder> {
    public Context context;
    public ArrayList<ControlItem> controls;
    public MoreControlClickListener listener;

    public interface MoreControlClickListener {
        void onItemClick(int position);
    }

    public MoreControlAdapter(Context context, ArrayList<ControlItem> controls, MoreControlClickListener listener) {
        this.context = context;
        this.controls = controls;
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SelectedControlAdapter.ControlViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SelectedControlAdapter.ControlViewHolder holder = new SelectedControlAdapter.ControlViewHolder(LayoutInflater.from(context).inflate(R.layout.item_control, parent, false));
        // Set once when the holder is created, because every row here shows the same text and no
        // handle; binding does not need to redo it.
        holder.action.setText(R.string.add);
        holder.dragHandle.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final SelectedControlAdapter.ControlViewHolder holder, int position) {
        holder.bind(context, controls.get(position));
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time, not the bound position, so the index
                // stays right after rows above it were added or removed. While a layout is pending
                // it is RecyclerView.NO_POSITION, which is -1.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return controls.size();
    }
}
