/*
 * Caches the clickable root and the state icon of the select-all row; the adapter sets the icon
 * from the item's mode and attaches the click to the root.
 */
package aconnect.lw.ui.screens.objects_filter;

import aconnect.lw.R;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ObjectsFilterSelectAllViewHolder extends RecyclerView.ViewHolder {
    final View root;
    final ImageView icon;
    public ObjectsFilterSelectAllViewHolder(@NonNull View itemView) {
        super(itemView);
        root = itemView.findViewById(R.id.filter_select_all);
        icon = itemView.findViewById(R.id.filter_select_all_icon);
    }
}
