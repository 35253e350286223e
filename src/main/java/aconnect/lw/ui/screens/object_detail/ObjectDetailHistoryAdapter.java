/*
 * Shows history entries as rows, each with a parking or car icon, a start–end period and a
 * duration, plus the distance for moving entries. The owning fragment replaces the whole list with
 * setItems and marks one entry with setSelected, and both trigger a full rebind. setListener
 * installs the receiver of row taps without rebinding.
 */
package aconnect.lw.ui.screens.object_detail;

import aconnect.lw.R;
import aconnect.lw.data.model.HistoryItem;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.StringUtils;
import aconnect.lw.utils.TimeUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ObjectDetailHistoryAdapter extends RecyclerView.Adapter<ObjectDetailHistoryAdapter.ObjectDetailHistoryHolder> {

    /**
     * Holds the adapter's own list: setItems copies the references in, so later changes to the
     * caller's list appear only after the next setItems.
     */
    private final List<HistoryItem> mItems = new ArrayList<>();
    private OnHistoryClickListener mListener = null;
    /**
     * Compared by reference in onBindViewHolder, so an equal but distinct object is not
     * highlighted.
     */
    private HistoryItem mSelected = null;

    @NonNull
    @Override
    public ObjectDetailHistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_object_detail_history, parent, false);
        return new ObjectDetailHistoryHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ObjectDetailHistoryHolder holder, int position) {
        try {
            HistoryItem historyItem = mItems.get(position);

            if (historyItem == mSelected) {
                holder.historyRoot.setBackgroundResource(R.color.gray_dddde4);
            } else {
                holder.historyRoot.setBackgroundResource(R.color.white);
            }

            String period;
            // Stopped entries get the parking icon and an empty description; moving ones get the
            // car icon and a formatted distance.
            if (historyItem.isStopped()) {
                holder.historyState.setImageResource(R.drawable.ic_parking);
                holder.historyDescription.setText("");
            } else {
                holder.historyState.setImageResource(R.drawable.ic_car);
                holder.historyDescription.setText(holder.historyDescription.getContext().getString(R.string.detail_history_distance, StringUtils.toDistance(historyItem.getDistance())));
            }

            // Built as start, " - ", end for both stopped and moving entries.
            period = historyItem.getStart() + " - " + historyItem.getEnd();
            holder.historyPeriod.setText(period);
            holder.historyTime.setText(TimeUtils.diffTimeToText(holder.historyTime.getContext(), historyItem.getTimeDiff()));

            // The lambda reads mListener at click time, so a listener set or cleared after binding
            // still applies to rows already on screen.
            holder.historyRoot.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onClick(historyItem);
                }
            });

        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailHistoryAdapter.onBindViewHolder()", e);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * A null list makes addAll throw after clear. The exception is caught and logged, and the
     * adapter is left empty without a refresh.
     */
    void setItems(List<HistoryItem> items) {
        try {
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailHistoryAdapter.setItems()", e);
        }
    }

    /**
     * Rebinds every row so the old highlight is removed and the new one drawn; passing null clears
     * the highlight.
     */
    void setSelected(HistoryItem item) {
        try {
            mSelected = item;
            notifyDataSetChanged();
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailHistoryAdapter.setSelected()", e);
        }
    }

    void setListener(OnHistoryClickListener listener) {
        mListener = listener;
    }

    interface OnHistoryClickListener {
        void onClick(HistoryItem item);
    }

    static class ObjectDetailHistoryHolder extends RecyclerView.ViewHolder {

        final View historyRoot;
        final ImageView historyState;
        final TextView historyPeriod;
        final TextView historyTime;
        final TextView historyDescription;

        public ObjectDetailHistoryHolder(@NonNull View itemView) {
            super(itemView);
            historyRoot = itemView;
            historyState = itemView.findViewById(R.id.history_state);
            historyPeriod = itemView.findViewById(R.id.history_period);
            historyTime = itemView.findViewById(R.id.history_time);
            historyDescription = itemView.findViewById(R.id.history_description);
        }
    }
}
