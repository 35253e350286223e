/*
 * Binds the filtered list of car records to item_object rows. setItems diffs the new list against
 * the held one and dispatches only the changes. onBindViewHolder turns one record into name, age
 * of the last point, speed, distance, move time and address. A click on a row reports the bound
 * record to the listener that the fragment sets.
 */
package aconnect.lw.ui.screens.objects;

import aconnect.lw.R;
import aconnect.lw.data.db.view.CarData;
import aconnect.lw.ui.base.ObjectsDiffUtilsCallback;
import aconnect.lw.ui.base.OnRecyclerItemClickListener;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.StringUtils;
import aconnect.lw.utils.TimeUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

class ObjectsAdapter extends RecyclerView.Adapter<ObjectsViewHolder> {
    
    /**
     * The adapter's own list; setItems replaces its contents in place, and every row reads from
     * it.
     */
    private final List<CarData> mItems = new ArrayList<>();
    private final ObjectsDiffUtilsCallback mDiffUtilsCallback = new ObjectsDiffUtilsCallback();
    /**
     * Null while the fragment is paused, so clicks do nothing then.
     */
    private OnRecyclerItemClickListener<CarData> mListener = null;
    
    @NonNull
    @Override
    public ObjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_object, parent, false);
        return new ObjectsViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull ObjectsViewHolder holder, int position) {
        // Any exception while binding is logged instead of thrown, so a bad record leaves its row
        // partly filled rather than stopping the list.
        try {
            final CarData data = mItems.get(position);
            
            //name
            holder.nameView.setText(data.getFullName());
    
            //time
            if (data.lastPointTs != null && data.lastPointTs != 0) {
                // The age of the last point uses the same rest-date reference as the history
                // screen; a missing or zero timestamp shows nothing.
                holder.tsView.setText(TimeUtils.diffTimeToText(holder.tsView.getContext(),
                        data.lastPointTs, TimeUtils.getRestDate(System.currentTimeMillis())));
            } else {
                holder.tsView.setText("");
            }
            
            //speed
            if (data.speed != null && data.speed != 0) {
                // A moving car gets green speed text and the time icon on the move-time view; a
                // stopped one gets the gray stop text and the parking icon, so the icon matches
                // the speed branch.
                holder.speedView.setText(holder.speedView
                        .getContext().getString(R.string.objects_speed, data.speed));
                holder.speedView.setTextColor(ContextCompat
                        .getColor(holder.speedView.getContext(), R.color.green));
                holder.timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
            } else {
                holder.speedView.setText(holder.speedView
                        .getContext().getString(R.string.objects_stop));
                holder.speedView.setTextColor(ContextCompat
                        .getColor(holder.speedView.getContext(), R.color.gray_6d6d72));
                holder.timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parking, 0, 0, 0);
            }
            
            //distance
            final double distance = data.getDoubleSensor(Const.SENSOR_PROB_COUNTER_DAY);
            if (distance != 0) {
                // Unlike the history header, the distance is wrapped in the object_distance
                // string; zero shows nothing.
                holder.distanceView.setText(holder.distanceView
                        .getContext().getString(R.string.object_distance, StringUtils.toText(distance)));
            } else {
                holder.distanceView.setText("");
            }
            
            //time
            final int moveTime = data.getIntSensor(Const.SENSOR_MOVE_STATUS_TIME);
            holder.timeView.setText(TimeUtils.diffTimeToText(holder.timeView.getContext(), moveTime));
            
            //address
            holder.addressView.setText(data.address);
            
            //click listener
            holder.itemView.setOnClickListener((View view) -> {
                // The record and position are captured at bind time, but the listener is read at
                // click time, so a listener set or cleared later still applies to rows already
                // bound.
                if (mListener != null) {
                    mListener.onClick(data, position);
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("ObjectsAdapter.onBindViewHolder()", e);
        }
    }
    
    @Override
    public int getItemCount() {
        return mItems.size();
    }
    
    void setItems(List<CarData> newItems) {
        try {
            // The diff is computed before mItems is replaced, so it compares the old rows with the
            // new ones. The updates are dispatched after the replacement, so the notified
            // positions match getItemCount.
            mDiffUtilsCallback.setItems(mItems, newItems);
            final DiffUtil.DiffResult result = DiffUtil.calculateDiff(mDiffUtilsCallback);
            mItems.clear();
            mItems.addAll(newItems);
            result.dispatchUpdatesTo(this);
        } catch (Exception e) {
            // A failure, such as a null new list, is logged rather than thrown.
            LogUtils.sendError("ObjectsAdapter.setItems()", e);
        }
    }
    
    public void setListener(OnRecyclerItemClickListener<CarData> listener) {
        this.mListener = listener;
    }
}
