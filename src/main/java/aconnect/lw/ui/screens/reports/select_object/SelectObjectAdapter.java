/*
 * Shows cars as rows, each with a checkbox image that is checked when the car's id is in the
 * selected-id list. The fragment feeds rows in through setItems and the chosen ids through
 * setSelected, and passes row taps to the listener it sets. setItems works out a diff between the
 * old and new rows, so only rows that changed are updated, while setSelected redraws every row.
 */
package aconnect.lw.ui.screens.reports.select_object;

import aconnect.lw.R;
import aconnect.lw.data.db.view.CarData;
import aconnect.lw.ui.base.ObjectsDiffUtilsCallback;
import aconnect.lw.ui.base.OnRecyclerItemClickListener;
import aconnect.lw.utils.LogUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SelectObjectAdapter extends RecyclerView.Adapter<SelectObjectHolder> {

    private final List<CarData> mItems = new ArrayList<>();
    private final ObjectsDiffUtilsCallback mDiffUtilsCallback = new ObjectsDiffUtilsCallback();
    private OnRecyclerItemClickListener<CarData> mListener = null;
    /**
     * Holds car ids, not row positions, so a check mark stays with its car when filtering moves
     * the rows around.
     */
    private final List<Integer> selected = new ArrayList<>();

    @NonNull
    @Override
    public SelectObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_object, parent, false);
        return new SelectObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectObjectHolder holder, int position) {
        try {
            final CarData data = mItems.get(position);
            holder.objectName.setText(data.getFullName());
            // contains compares boxed Integers with equals, so the match is by value.
            if (selected.contains(data.id)) {
                holder.objectSelected.setImageResource(R.drawable.ic_check_box_selected);
            } else {
                holder.objectSelected.setImageResource(R.drawable.ic_check_box_blank);
            }
            // mListener is read at tap time, not at bind time, so clearing it in onPause turns
            // taps off without rebinding any row.
            holder.itemView.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onClick(data, position);
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("SelectObjectAdapter.onBindViewHolder()", e);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    void setItems(List<CarData> newItems) {
        try {
            // The diff is worked out while mItems still holds the old rows. The new rows are put
            // in before dispatchUpdatesTo, so the item count the adapter reports agrees with the
            // updates it announces.
            mDiffUtilsCallback.setItems(mItems, newItems);
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(mDiffUtilsCallback);
            mItems.clear();
            mItems.addAll(newItems);
            result.dispatchUpdatesTo(this);
        } catch (Exception e) {
            LogUtils.sendError("SelectObjectAdapter.setItems()", e);
        }
    }

    public void setListener(final OnRecyclerItemClickListener<CarData> listener) {
        this.mListener = listener;
    }

    void setSelected(List<Integer> carIds) {
        selected.clear();
        selected.addAll(carIds);
        // A change in selection can touch any row, so every row is rebound.
        notifyDataSetChanged();
    }
}
