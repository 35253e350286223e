/*
 * Shows report templates as single-choice rows. A row is checked when its id equals the one
 * selected id string. setItems rebinds every row, while setSelected refreshes only the row that
 * lost the check and the row that gained it.
 */
package aconnect.lw.ui.screens.reports.select_template;

import aconnect.lw.R;
import aconnect.lw.data.model.Template;
import aconnect.lw.ui.base.OnRecyclerItemClickListener;
import aconnect.lw.utils.LogUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SelectTemplateAdapter extends RecyclerView.Adapter<SelectTemplateHolder> {

    private final List<Template> mItems = new ArrayList<>();
    private OnRecyclerItemClickListener<Template> mListener = null;
    /**
     * An empty string means nothing is chosen. The fragment passes "" when the selection is null.
     */
    private String selected = "";

    @NonNull
    @Override
    public SelectTemplateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_template, parent, false);
        return new SelectTemplateHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectTemplateHolder holder, int position) {
        try {
            final Template template = mItems.get(position);
            holder.templateName.setText(template.name);
            // Ids are compared by String equals, so the empty string matches no row whose id has
            // text.
            if (template.id.equals(selected)) {
                holder.templateSelected.setImageResource(R.drawable.ic_check_box_selected);
            } else {
                holder.templateSelected.setImageResource(R.drawable.ic_check_box_blank);
            }
            holder.itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClick(template, position);
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("SelectTemplateAdapter.onBindViewHolder()", e);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    void setItems(List<Template> newItems) {
        try {
            mItems.clear();
            mItems.addAll(newItems);
            // No diff is worked out here, so every row is rebound when the list is replaced.
            notifyDataSetChanged();
        } catch (Exception e) {
            LogUtils.sendError("SelectTemplateAdapter.setItems()", e);
        }
    }

    void setSelected(String id) {
        try {
            // The old id is kept so that the row losing its check mark is redrawn as well as the
            // row gaining it.
            String oldSelected = this.selected;
            this.selected = id;
            // Every row is scanned. Moving the selection from the row at position 2 to the row at
            // position 5 redraws just rows 2 and 5.
            for (int i = 0; i < mItems.size(); i++) {
                Template t = mItems.get(i);
                if (t.id.equals(oldSelected)) {
                    notifyItemChanged(i);
                }
                if (t.id.equals(this.selected)) {
                    notifyItemChanged(i);
                }
            }
        } catch (Exception e) {
            LogUtils.sendError("SelectTemplateAdapter.setSelected()", e);
        }
    }

    public void setListener(final OnRecyclerItemClickListener<Template> listener) {
        this.mListener = listener;
    }
}
