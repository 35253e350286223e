/*
 * Caches the title text and select icon of a car row so the adapter can set the car's name and
 * selection icon and attach the select click without looking the views up on every bind.
 */
package aconnect.lw.ui.screens.objects_filter;

import aconnect.lw.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ObjectsFilterCarViewHolder extends RecyclerView.ViewHolder {
    final View root;
    final TextView title;
    final ImageView select;
    public ObjectsFilterCarViewHolder(@NonNull View itemView) {
        super(itemView);
        root = itemView.findViewById(R.id.filter_car_root);
        title = itemView.findViewById(R.id.filter_car_title);
        select = itemView.findViewById(R.id.filter_car_select);
    }
}
