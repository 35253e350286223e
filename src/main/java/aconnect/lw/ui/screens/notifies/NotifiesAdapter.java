/*
 * Shows a list of Message items as RecyclerView rows, each with a sender-to-recipient line, a
 * formatted time and the message text. The adapter keeps its own list, which setItems replaces in
 * full before redrawing every row. The click listener is stored separately and can be swapped or
 * cleared at any time, because each row's click handler reads it only when the row is tapped.
 */
package aconnect.lw.ui.screens.notifies;

import aconnect.lw.R;
import aconnect.lw.data.model.Message;
import aconnect.lw.ui.base.OnRecyclerItemClickListener;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.TimeUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class NotifiesAdapter extends RecyclerView.Adapter<NotifiesAdapter.NotifiesHolder> {

    /**
     * Owned by the adapter: setItems clears it and copies the new elements in, so later changes to
     * the caller's list are not seen until setItems is called again.
     */
    private final List<Message> items = new ArrayList<>();
    /**
     * While null, taps on rows are ignored.
     */
    private OnRecyclerItemClickListener<Message> mListener = null;

    @NonNull
    @Override
    public NotifiesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notify, parent, false);
        return new NotifiesHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotifiesHolder holder, final int position) {
        try {
            final Message message = items.get(position);
            // For example, sender A and recipient B give the label "A -> B".
            final String name = message.sender + " -> " + message.recipient;
            holder.nameView.setText(name);
            holder.timeView.setText(TimeUtils.toText(message.time));
            holder.messageView.setText(message.text);

            holder.itemView.setOnClickListener(v -> {
                // Read at tap time rather than bind time, so a listener set or cleared after
                // binding still applies to rows already on screen.
                final OnRecyclerItemClickListener<Message> listener = mListener;
                if (listener != null) {
                    listener.onClick(message, position);
                }
            });
        } catch (Exception e)  {
            // A failure here is logged and not rethrown, so the row keeps whatever it last showed.
            LogUtils.sendError("NotifiesAdapter.onBindViewHolder()", e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnRecyclerItemClickListener<Message> listener) {
        mListener = listener;
    }

    public void setItems(@Nullable List<Message> newItems) {
        try {
            items.clear();

            // A null or empty input leaves the list empty, so getItemCount returns 0.
            if (newItems != null && !newItems.isEmpty()) {
                items.addAll(newItems);
            }

            // Full refresh, because no per-item difference is computed.
            notifyDataSetChanged();
        } catch (Exception e) {
            LogUtils.sendError("NotifiesAdapter.setItems()", e);
        }
    }

    /**
     * Looks up the three text views once per inflated row, so binding does not search the view
     * tree each time.
     */
    protected static class NotifiesHolder extends RecyclerView.ViewHolder {

        final TextView nameView;
        final TextView timeView;
        final TextView messageView;

        public NotifiesHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.notify_name_view);
            timeView = itemView.findViewById(R.id.notify_time_view);
            messageView = itemView.findViewById(R.id.notify_message_view);
        }
    }
}
