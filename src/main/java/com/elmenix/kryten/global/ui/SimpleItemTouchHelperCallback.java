/*
 * Enables vertical drag after a long press, with swipe turned off and no swipe directions. During
 * a drag, onMove passes each step to the adapter and records where the drag started and where it
 * currently sits. clearView, which runs when the row is let go, reports one net drop in 1-based
 * positions and then resets the tracking. Holders that implement ItemTouchHelperViewHolder are
 * told when they are picked up and when they are cleared.
 */
package com.elmenix.kryten.global.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets a list's rows be dragged up and down after a long press. Each shift is passed to the
 * adapter as it happens, and the drop once at release, as 1-based queue positions.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter adapter;
    /**
     * -1 means no drag is in progress. dragFrom is set on the first move only, and dragTo is
     * updated on every move.
     */
    private int dragFrom = -1;
    private int dragTo = -1;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Only the first onMove of a drag records the origin. Later moves keep it, so the drop
        // reports the net change rather than the last single step.
        if (dragFrom < 0) {
            dragFrom = source.getAdapterPosition();
        }
        dragTo = target.getAdapterPosition();
        adapter.onItemMove(source.getAdapterPosition(), dragTo);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
        if (dragFrom >= 0 && dragTo >= 0 && dragFrom != dragTo) {
            // The drop is reported only if the row moved and ended somewhere other than where it
            // started. For example, dragging the first row to the third position gives dragFrom 0
            // and dragTo 2, which becomes onItemDropped(1, 3). Dragging a row away and back sends
            // nothing.
            adapter.onItemDropped(dragFrom + 1, dragTo + 1);
        }
        // Both values are reset so that the next drag starts fresh.
        dragFrom = -1;
        dragTo = -1;
    }
}
