/*
 * Lets the user pick which cars pass the filter, from a list of sub groups and cars with a search
 * field. Row clicks and search text go to the view model, which writes selections to the car
 * repository right away; the list and the clear button redraw from the view model's live data.
 * Apply only leaves the screen, since changes are already written, while back first puts back the
 * filter captured when the view model was created.
 */
package aconnect.lw.ui.screens.objects_filter;

import aconnect.lw.R;
import aconnect.lw.data.db.entity.SubGroup;
import aconnect.lw.data.db.view.CarData;
import aconnect.lw.data.model.FilterItem;
import aconnect.lw.ui.base.BaseFragment;
import aconnect.lw.utils.LogUtils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ObjectsFilterFragment extends BaseFragment<ObjectsFilterViewModel> {

    private ObjectsFilterAdapter mAdapter;
    private EditText mSearchView;
    private View mClearButton;
    /**
     * Forwards every edit of the search field to the view model; it is attached only between
     * onResume and onPause.
     */
    private final TextWatcher mSearchListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable s) {
            // A null Editable is sent as an empty search, which brings back the full grouped list.
            if (s != null) {
                mViewModel.setSearch(s.toString());
            } else {
                mViewModel.setSearch("");
            }
        }
    };
    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_objects_filter;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    protected ObjectsFilterViewModel initViewModel() {
        return provideViewModel(ObjectsFilterViewModel.class);
    }

    @Override
    protected void initNavController(@NotNull View view) {
        mNavController = Navigation.findNavController(view);
    }

    @Override
    protected void initView(@NotNull View view) {
        try {
            mSearchView = view.findViewById(R.id.filter_search_view);
            mClearButton = view.findViewById(R.id.filter_clear_button);
            mClearButton.setOnClickListener(v -> {
                // Emptying the field fires the text watcher, which resets the search, but only
                // while the watcher is attached.
                mSearchView.setText("");
            });
            view.findViewById(R.id.filter_back_button).setOnClickListener(v -> {
                // The restore runs before popping, so the filter is reverted before the screen is
                // left.
                mViewModel.returnOldFilterData();
                mNavController.popBackStack();
            });
            view.findViewById(R.id.filter_apply_button).setOnClickListener(v -> {
                // No save step is needed, because each toggle has already passed the selection to
                // the repository.
                mNavController.popBackStack();
            });
            // Each row callback maps one to one onto a view model method and passes the row's
            // bound state unchanged.
            mAdapter = new ObjectsFilterAdapter(new ObjectFilterAdapterListener() {
                @Override
                public void onSelectAll(int mode) {
                    mViewModel.toggleSelectAll(mode);
                }

                @Override
                public void onSubgroupToggleExpand(SubGroup group, boolean isExpand) {
                    mViewModel.toggleExpandSubGroup(group, isExpand);
                }

                @Override
                public void onSubGroupToggleSelect(SubGroup group, int mode) {
                    mViewModel.toggleSelectSubGroup(group, mode);
                }

                @Override
                public void onCarToggleSelect(CarData car) {
                    mViewModel.toggleSelectCar(car);
                }
            });
            RecyclerView list = view.findViewById(R.id.filter_list);
            list.setAdapter(mAdapter);
        } catch (Exception exception) {
            LogUtils.sendError("ObjectsFilterFragment.initView()", exception);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        try {
            mViewModel.filterItems.observe(getViewLifecycleOwner(), items -> {
                if (items != null) {
                    // A null list is swapped for an empty one, so setItems always gets a list.
                    mAdapter.setItems(items);
                } else {
                    List<FilterItem> emptyItems = new ArrayList<>();
                    mAdapter.setItems(emptyItems);
                }
            });
            mViewModel.showClear.observe(getViewLifecycleOwner(), aBoolean -> {
                // True shows the clear button; false hides it with GONE, so it takes no space in
                // the layout.
                if (aBoolean) {
                    mClearButton.setVisibility(View.VISIBLE);
                } else {
                    mClearButton.setVisibility(View.GONE);
                }
            });
        } catch (Exception exception) {
            LogUtils.sendError("ObjectsFilterFragment.observeViewModel()", exception);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires initView to have found mSearchView; the watcher is added here and removed in
        // onPause, so edits made while paused do not reach the view model.
        mSearchView.addTextChangedListener(mSearchListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        mSearchView.removeTextChangedListener(mSearchListener);
    }
}
