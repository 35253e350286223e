/*
 * Shows a bottom sheet that lists SettingsItem choices and reports the tapped one.
 * newSelectGroupInstance packs a title resource id, the items and a type string into the
 * arguments. onViewCreated reads them back, sets the title and fills the RecyclerView. A tap sends
 * the item and the dialog type as a fragment result under Const.DIALOG_SELECT_REQUEST on the
 * activity's fragment manager, then dismisses the dialog.
 */
package aconnect.lw.ui.dialog;

import aconnect.lw.R;
import aconnect.lw.data.model.SettingsItem;
import aconnect.lw.ui.base.OnRecyclerItemClickListener;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Arrays;

public class DialogSettings extends BottomSheetDialogFragment {

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_DATA = "arg_data";
    private static final String ARG_TYPE = "arg_type";

    /**
     * Overwritten from the arguments in onViewCreated; this default remains only when the
     * arguments or the activity are missing.
     */
    private String mDialogType = Const.DIALOG_TYPE_OFFICE;

    /**
     * title is a string resource id, resolved to text only when the view is created.
     */
    public static DialogSettings newSelectGroupInstance(int title, SettingsItem[] data,
                                                             String type) {
        DialogSettings dialog = new DialogSettings();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, title);
        args.putParcelableArray(ARG_DATA, data);
        args.putString(ARG_TYPE, type);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the style to take effect.
        setStyle(BottomSheetDialogFragment.STYLE_NO_FRAME, R.style.Dialog_FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.settings_dialog_items);

        try {
            // Without arguments or an attached activity the title and list stay empty.
            if (getArguments() != null && getActivity() != null) {
                mDialogType = getArguments().getString(ARG_TYPE, "");
                if (getContext() != null) {
                    ((TextView) view.findViewById(R.id.settings_dialog_title))
                            .setText(getContext().getString(getArguments().getInt(ARG_TITLE)));

                }

                // Arguments restored after the process was ended come back as a Parcelable[], so
                // the items are copied into a SettingsItem[] rather than cast.
                Parcelable[] parcelables = getArguments().getParcelableArray(ARG_DATA);
                SettingsItem[] data = parcelables != null
                        ? Arrays.copyOf(parcelables, parcelables.length, SettingsItem[].class) : null;

                // A missing or empty array leaves the RecyclerView without an adapter, so no rows
                // are shown.
                if (data != null && data.length != 0) {
                    // the selection is passed back through the activity's fragment result API
                    recyclerView.setAdapter(new DialogSettingsAdapter(data, (item, position) -> {
                        Bundle result = new Bundle();
                        result.putParcelable(Const.DIALOG_SETTING_RESULT, item);
                        result.putString(Const.DIALOG_SETTING_TYPE, mDialogType);
                        // The activity is looked up again at tap time, and the result goes to the
                        // activity's fragment manager, so the receiver must listen there rather
                        // than on a parent fragment.
                        getActivity().getSupportFragmentManager().setFragmentResult(
                                Const.DIALOG_SELECT_REQUEST, result);
                        dismiss();
                    }));
                }
            }
        } catch (Exception e) {
            LogUtils.sendError("DialogSettings.onViewCreated()", e);
        }
    }


    /**
     * Holds the row's root view, which takes the click, and the text view for the item name.
     */
    private static class DialogSettingsViewHolder extends RecyclerView.ViewHolder {

        final View mRoot;
        final TextView mName;

        public DialogSettingsViewHolder(final View itemView) {
            super(itemView);

            mRoot = itemView;
            mName = itemView.findViewById(R.id.item_setting_group);
        }

    }

    /**
     * Binds rows by index into the given array; the array is kept as passed and its length fixes
     * the row count.
     */
    private static class DialogSettingsAdapter extends RecyclerView.Adapter<DialogSettingsViewHolder> {

        private final SettingsItem[] items;
        private final OnRecyclerItemClickListener<SettingsItem> mListener;

        public DialogSettingsAdapter(final SettingsItem[] items,
                                     final OnRecyclerItemClickListener<SettingsItem> listener) {
            this.items = items;
            this.mListener = listener;
        }

        @Override
        public DialogSettingsViewHolder onCreateViewHolder(final ViewGroup parent,
                                                   int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_group,
                    parent, false);
            return new DialogSettingsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final DialogSettingsViewHolder holder,
                                     final int position) {
            try {
                // A null entry leaves the recycled holder showing the text, icon and click
                // listener it had before.
                final SettingsItem item = items[position];
                if (item != null) {
                    holder.mName.setText(item.getName());
                    // 0 means the item has no icon. Otherwise the icon is placed at the start of
                    // the text.
                    // A recycled holder loses the icon of the item it showed before.
                    holder.mName.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
                    // The position is captured at bind time and passed to the listener together
                    // with the item.
                    holder.mRoot.setOnClickListener(v -> mListener.onClick(item, position));
                }
            } catch (Exception e) {
                LogUtils.sendError("DialogSettings.onBindViewHolder()", e);
            }
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

    }
}
