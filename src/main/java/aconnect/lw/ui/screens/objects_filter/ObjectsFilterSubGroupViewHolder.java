/*
 * Caches the views of a sub group row: the adapter gives the expand and select icons separate
 * click handlers and shows the group's name in the title; root is looked up as well.
 */
package aconnect.lw.ui.screens.objects_filter;

import aconnect.lw.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ObjectsFilterSubGroupViewHolder extends RecyclerView.ViewHolder {
    final View root;
    final ImageView expand;
    final ImageView select;
    final TextView title;

    public ObjectsFilterSubGroupViewHolder(@NonNull View itemView) {
        super(itemView);
        root = itemView.findViewById(R.id.filter_sub_group_root);
        expand = itemView.findViewById(R.id.filter_sub_group_expand);
        title = itemView.findViewById(R.id.filter_sub_group_title);
        select = itemView.findViewById(R.id.filter_sub_group_select);
    }
}
