/*
 * One method, given the holder of the row whose handle was pressed.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when the user grabs a row's drag handle, so that the ItemTouchHelper can start dragging it.
 */
public interface DragStartCallback {
    void onDragStart(RecyclerView.ViewHolder viewHolder);
}
