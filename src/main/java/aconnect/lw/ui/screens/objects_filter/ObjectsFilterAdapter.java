/*
 * Turns a flat list of filter items into four kinds of rows, chosen by each item's type. setItems
 * replaces the held list and redraws every row, and onBindViewHolder then sets icons and titles
 * and wires the clicks to the listener. Click handlers capture the item as it was bound, so the
 * listener gets the state the row showed, not a fresh one, and the receiver decides what to flip.
 */
package aconnect.lw.ui.screens.objects_filter;

import aconnect.lw.R;
import aconnect.lw.data.db.entity.SubGroup;
import aconnect.lw.data.db.view.CarData;
import aconnect.lw.data.model.FilterItem;
import aconnect.lw.utils.LogUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ObjectsFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<FilterItem> mItems = new ArrayList<>();
    private final ObjectFilterAdapterListener mListener;

    public ObjectsFilterAdapter(ObjectFilterAdapterListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type doubles as the view type, so onCreateViewHolder and onBindViewHolder
        // both switch on the same 0 to 3 values.
        return mItems.get(position).type;
    }

    // View types: 0 - divider, 1 - select all, 2 - sub group, 3 - car
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 2:
                View subGroupView = layoutInflater.inflate(R.layout.item_filter_sub_group, parent, false);
                return new ObjectsFilterSubGroupViewHolder(subGroupView);
            case 3:
                View carView = layoutInflater.inflate(R.layout.item_filter_car, parent, false);
                return new ObjectsFilterCarViewHolder(carView);
            case 0:
                View dividerView = layoutInflater.inflate(R.layout.item_filter_divider, parent, false);
                return new ObjectsFilterDividerViewHolder(dividerView);
            case 1:
                View selectAllView = layoutInflater.inflate(R.layout.item_filter_select_all, parent, false);
                return new ObjectsFilterSelectAllViewHolder(selectAllView);
        }
        // Any type outside 0 to 3 ends up here, so a new item type needs its own case and layout
        // above.
        throw new IllegalArgumentException();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            FilterItem filterItem = mItems.get(position);
            // Type 0 has no case because a divider row has nothing to bind.
            switch (getItemViewType(position)) {
                case 1:
                    if (holder instanceof ObjectsFilterSelectAllViewHolder) {
                        ObjectsFilterSelectAllViewHolder selectAllViewHolder = (ObjectsFilterSelectAllViewHolder) holder;
                        selectAllViewHolder.icon.setImageResource(filterItem.getSelectedIconRes());
                        selectAllViewHolder.root.setOnClickListener(v -> {
                            // Passes the mode this row shows, for example 13, which
                            // toggleSelectAll treats as a request to clear the selection.
                            mListener.onSelectAll(filterItem.selected);
                        });
                    }
                    break;
                case 2:
                    if (holder instanceof ObjectsFilterSubGroupViewHolder) {
                        // This check guards the cast below; an item of type 2 whose data is not a
                        // SubGroup is left unbound and keeps whatever the recycled view last
                        // showed.
                        if (filterItem.data instanceof SubGroup) {
                            ObjectsFilterSubGroupViewHolder groupViewHolder = (ObjectsFilterSubGroupViewHolder) holder;
                            SubGroup subGroup = (SubGroup) filterItem.data;
                            groupViewHolder.expand.setImageResource(filterItem.getExpandedIconRes());
                            groupViewHolder.select.setImageResource(filterItem.getSelectedIconRes());
                            groupViewHolder.title.setText(subGroup.name);
                            groupViewHolder.expand.setOnClickListener(v -> {
                                // Sends the expanded flag as bound, so true means the group is
                                // open and this click should close it.
                                mListener.onSubgroupToggleExpand(subGroup, filterItem.expanded);
                            });
                            groupViewHolder.select.setOnClickListener(v -> {
                                mListener.onSubGroupToggleSelect(subGroup, filterItem.selected);
                            });
                        }
                    }
                    break;
                case 3:
                    if (holder instanceof ObjectsFilterCarViewHolder) {
                        if (filterItem.data instanceof CarData) {
                            ObjectsFilterCarViewHolder carViewHolder = (ObjectsFilterCarViewHolder) holder;
                            CarData carData = (CarData) filterItem.data;
                            carViewHolder.title.setText(carData.getFullName());
                            carViewHolder.select.setImageResource(filterItem.getSelectedIconRes());
                            carViewHolder.select.setOnClickListener(v -> {
                                // Only the car is sent; whether it becomes selected is decided
                                // from the current filter, not from this row's icon.
                                mListener.onCarToggleSelect(carData);
                            });
                        }
                    }
                    break;
            }
        } catch (Exception exception) {
            // Binding errors are logged and swallowed, so one bad item leaves its row partly bound
            // instead of crashing the list.
            LogUtils.sendError("ObjectsFilterAdapter.onBindViewHolder()", exception);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    void setItems (List<FilterItem> items) {
        try {
            mItems.clear();
            // Later structural changes to the caller's list do not reach mItems until setItems is
            // called again.
            mItems.addAll(items);
            // Every row is rebound, because the new list is not compared with the old one.
            notifyDataSetChanged();
        } catch (Exception exception) {
            LogUtils.sendError("ObjectsFilterAdapter.setItems()", exception);
        }
    }
}
