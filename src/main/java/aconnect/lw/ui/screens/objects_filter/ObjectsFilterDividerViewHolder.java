/*
 * Holds a divider row, which carries no data and needs no child views looked up.
 */
package aconnect.lw.ui.screens.objects_filter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ObjectsFilterDividerViewHolder extends RecyclerView.ViewHolder {
    public ObjectsFilterDividerViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
