/*
 * Shows stored reports in a RecyclerView, one row per report with its name, creation time and file
 * name. The adapter keeps its own list, which setItems replaces as a whole. Row taps and delete
 * taps go to two listeners that are set from outside. Both listeners are read at tap time, not at
 * bind time, so they can be swapped or cleared without rebinding any row.
 */
package aconnect.lw.ui.screens.reports;

import aconnect.lw.R;
import aconnect.lw.data.db.entity.Report;
import aconnect.lw.ui.base.OnRecyclerItemClickListener;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.TimeUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportHolder> {
    /**
     * setItems clears and refills this list, so later changes to the list a caller passed in do
     * not reach the adapter.
     */
    private final List<Report> items = new ArrayList<>();
    /**
     * Either listener may be null, and a tap is then ignored.
     */
    private OnRecyclerItemClickListener<Report> mListener = null;
    private OnRecyclerItemClickListener<Report> mDeleteListener = null;

    @NonNull
    @Override
    public ReportHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout parameters.
        final View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_report, parent, false);
        return new ReportHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportHolder holder, int position) {
        try {
            final int pos = position;
            final Report item = items.get(pos);
            holder.reportName.setText(item.name);
            holder.reportCreated.setText(TimeUtils.toText(item.created));
            holder.reportFile.setText(item.fileName);
            // The lambdas read the listener fields when a tap happens, so listeners set or cleared
            // after binding still take effect.
            holder.itemView.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onClick(item, pos);
                }
            });
            holder.reportDelete.setOnClickListener(view1 -> {
                if (mDeleteListener != null) {
                    mDeleteListener.onClick(item, pos);
                }
            });
        } catch (Exception e) {
            // A failure while filling a row is reported here instead of being thrown into
            // RecyclerView.
            LogUtils.sendError("ReportAdapter.onBindViewHolder()", e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(@NonNull List<Report> newItems) {
        items.clear();
        items.addAll(newItems);
        // The whole list is redrawn, since the new items are not compared with the old ones.
        notifyDataSetChanged();
    }

    public void setListeners(
        OnRecyclerItemClickListener<Report> listener,
        OnRecyclerItemClickListener<Report> delListener
    ) {
        mListener = listener;
        mDeleteListener = delListener;
    }
}
