/*
 * Base for list-selection screens that share one layout. initView finds the search field, the
 * clear and ready buttons and the list, installs the subclass adapter with a divider, and wires
 * the back, clear and ready clicks. Typing in the search field feeds setFilterValue through a text
 * watcher that is attached on resume and removed on pause. The navigation drawer is disabled on
 * these screens.
 */
package aconnect.lw.ui.base;

import aconnect.lw.R;
import aconnect.lw.utils.LogUtils;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseSelectFragment<VM extends BaseViewModel, RWA extends RecyclerView.Adapter<?>>
        extends BaseFragment<VM> {
    protected EditText mSearchView;
    protected View mClearButton;
    protected RWA mAdapter;
    protected Button mReadyButton;


    @Override
    protected void initView(@NonNull View view) {
        try {
            mClearButton = view.findViewById(R.id.select_object_search_clear);
            mSearchView = view.findViewById(R.id.select_object_search_view);
            mReadyButton = view.findViewById(R.id.select_object_ready_button);
            RecyclerView objectsView = view.findViewById(R.id.select_object_items);
            mAdapter = initAdapter();
            // The divider is added only when a context and the divider drawable are both
            // available; otherwise the list shows without separators.
            if (getContext() != null) {
                DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
                Drawable dividerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.divider);
                if (dividerDrawable != null) {
                    divider.setDrawable(dividerDrawable);
                    objectsView.addItemDecoration(divider);
                }
            }
            objectsView.setAdapter(mAdapter);
            // Back goes straight to the NavController rather than through a view model command.
            view.findViewById(R.id.select_object_back_button).setOnClickListener(v -> mNavController.popBackStack());
            // Only resets the filter through setFilterValue and does not change the text shown in
            // the search field.
            mClearButton.setOnClickListener(v -> this.setFilterValue(""));
            // setResult is skipped when the fragment is no longer attached to an activity.
            mReadyButton.setOnClickListener(v -> { if (getActivity()!=null) setResult(); });
        } catch (Exception e) {
            LogUtils.sendError("BaseSelectFragment.initView()", e);
        }
    }

    protected abstract RWA initAdapter();

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    /**
     * Only afterTextChanged does any work, and a null editable is treated as an empty filter.
     */
    private final TextWatcher mSearchListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable != null) {
                setFilterValue(editable.toString());
            } else {
                setFilterValue("");
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
    };

    protected abstract void setFilterValue(String newValue);

    protected abstract void setResult();

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_select_object;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on initView having set mSearchView, since onViewCreated runs before onResume.
        mSearchView.addTextChangedListener(mSearchListener);
    }

    @Override
    public void onPause() {
        // Removing the watcher here keeps at most one watcher registered across pause and resume,
        // so each text change filters the list once.
        mSearchView.setOnEditorActionListener(null);
        // onResume adds the watcher again.
        mSearchView.removeTextChangedListener(mSearchListener);
        super.onPause();
    }
}
