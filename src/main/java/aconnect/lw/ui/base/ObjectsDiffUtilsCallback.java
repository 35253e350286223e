/*
 * Compares two snapshots of CarData for DiffUtil, so a RecyclerView adapter can apply only the
 * rows that changed. setItems loads both lists before each calculation.
 */
package aconnect.lw.ui.base;

import aconnect.lw.data.db.view.CarData;
import aconnect.lw.utils.LogUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Diff callback for CarData lists: items are matched by id, and contents are compared in full.
 */
public class ObjectsDiffUtilsCallback extends DiffUtil.Callback {
    private final List<CarData> mOldItems = new ArrayList<>();
    private final List<CarData> mNewItems = new ArrayList<>();

    /**
     * Copies the two lists into its own ones, so later changes to the caller's lists do not affect
     * a diff in progress. The CarData objects themselves are shared.
     */
    public void setItems(@NonNull List<CarData> oldItems, @NonNull List<CarData> newItems) {
        try {
            mOldItems.clear();
            mOldItems.addAll(oldItems);
            mNewItems.clear();
            mNewItems.addAll(newItems);
        } catch (Exception e) {
            LogUtils.sendError("ObjectsDiffUtilsCallback.setItems()", e);
        }
    }

    @Override
    public int getOldListSize() {
        return mOldItems.size();
    }

    @Override
    public int getNewListSize() {
        return mNewItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        CarData oldItem = mOldItems.get(oldItemPosition);
        CarData newItem = mNewItems.get(newItemPosition);
        // A matching id means the same row, so DiffUtil reports a change or a move instead of a
        // removal plus an insertion.
        return oldItem.id.equals(newItem.id);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        CarData oldItem = mOldItems.get(oldItemPosition);
        CarData newItem = mNewItems.get(newItemPosition);
        // CarData.equals compares every column, so a new point, speed or address rebinds the row.
        return oldItem.equals(newItem);
    }

}
