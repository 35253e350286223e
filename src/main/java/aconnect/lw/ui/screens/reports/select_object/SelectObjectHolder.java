/*
 * Holds the name text and checkbox image of one item_select_object row, found once when the row is
 * inflated, so binding does not search the view again.
 */
package aconnect.lw.ui.screens.reports.select_object;

import aconnect.lw.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SelectObjectHolder extends RecyclerView.ViewHolder {

    public final TextView objectName;
    public final ImageView objectSelected;

    public SelectObjectHolder(@NonNull View itemView) {
        super(itemView);
        objectName = itemView.findViewById(R.id.item_object_name);
        objectSelected = itemView.findViewById(R.id.item_object_selected);
    }
}
