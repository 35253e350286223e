/*
 * Holds the views of one item_object row, looked up once when the holder is created so that each
 * bind only sets values on them.
 */
package aconnect.lw.ui.screens.objects;

import aconnect.lw.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class ObjectsViewHolder extends RecyclerView.ViewHolder {
    
    final ImageView iconView;
    final TextView speedView;
    final TextView nameView;
    final TextView tsView;
    final TextView startTimeView;
    final TextView distanceView;
    final TextView timeView;
    final TextView addressView;
    
    /**
     * Uses the same ids as the history screen's header. An id missing from item_object gives a
     * null field, and the adapter's bind then fails and logs.
     */
    public ObjectsViewHolder(@NonNull View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.object_icon_view);
        speedView = itemView.findViewById(R.id.object_speed_view);
        nameView = itemView.findViewById(R.id.object_name_view);
        tsView = itemView.findViewById(R.id.object_ts_view);
        startTimeView = itemView.findViewById(R.id.object_start_time_view);
        distanceView = itemView.findViewById(R.id.object_distance_view);
        timeView = itemView.findViewById(R.id.object_time_view);
        addressView = itemView.findViewById(R.id.object_address_view);
    }
}
