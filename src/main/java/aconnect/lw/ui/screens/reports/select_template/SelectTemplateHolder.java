/*
 * Holds the name text and checkbox image of one item_select_template row, found once when the row
 * is inflated, so binding does not search the view again.
 */
package aconnect.lw.ui.screens.reports.select_template;

import aconnect.lw.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SelectTemplateHolder extends RecyclerView.ViewHolder {

    public final TextView templateName;
    public final ImageView templateSelected;

    public SelectTemplateHolder(@NonNull View itemView) {
        super(itemView);
        templateName = itemView.findViewById(R.id.item_template_name);
        templateSelected = itemView.findViewById(R.id.item_template_selected);
    }
}
