/*
 * Shows the searchable list of cars with a count, pull-to-refresh and a toolbar whose two buttons
 * change role with search focus. Text typed in the search field goes to the view model as a name
 * filter, and the repository's filtered car list comes back through cars into the adapter.
 * Listeners on the search field and the adapter are attached in onResume and removed in onPause,
 * so they work only while the screen is in front.
 */
package aconnect.lw.ui.screens.objects;

import aconnect.lw.R;
import aconnect.lw.ui.base.BaseFragment;
import aconnect.lw.utils.KeyboardTriggerBehavior;
import aconnect.lw.utils.LogUtils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ObjectsFragment extends BaseFragment<ObjectsViewModel> {
    
    private LinearLayout mRootView;
    private ImageView mMenuButton;
    private ImageView mFilterButton;
    private EditText mSearchView;
    private LinearLayout mToolbar;
    private TextView mCountView;
    private RecyclerView mItemsView;
    private ObjectsAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    
    /**
     * Consumes only the IME search action, which just hides the keyboard, since the filter already
     * follows each edit; other actions return false and keep their default handling.
     */
    private final TextView.OnEditorActionListener mSearchActionListener = (v, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard();
            return true;
        }
        return false;
    };
    
    private final TextWatcher mSearchListener = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if (editable != null) {
                mViewModel.setFilterValue(editable.toString());
            } else {
                mViewModel.setFilterValue("");
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    
    private final View.OnClickListener mMenuClickListener = v -> {
        // Does nothing when the fragment has no root activity.
        if (getRootActivity() != null) getRootActivity().openDrawers();
    };
    
    /**
     * Clearing the text fires the watcher, which resets the filter to empty.
     */
    private final View.OnClickListener mClearClickListener = v -> mSearchView.setText("");
    
    private final View.OnClickListener mOpenFilterClickListener = v -> mViewModel.openFilter();
    
    @Override
    protected ObjectsViewModel initViewModel() {
        return provideViewModel(ObjectsViewModel.class);
    }
    
    @Override
    protected void initNavController(View view) {
        mNavController = Navigation.findNavController(view);
    }
    
    @Override
    protected void initView(View view) {
        try {
            mRootView = view.findViewById(R.id.objects_root_view);
            mMenuButton = view.findViewById(R.id.objects_menu_button);
            mFilterButton = view.findViewById(R.id.objects_filter_button);
            mSearchView = view.findViewById(R.id.objects_search_view);
            // The field is filled with the saved filter name before the watcher is attached in
            // onResume, so restoring the text does not send the filter again.
            mSearchView.setText(mViewModel.filterData.getValue() != null
                    ? mViewModel.filterData.getValue().getName() : "");
            mToolbar = view.findViewById(R.id.objects_toolbar);
            mCountView = view.findViewById(R.id.objects_count_view);
            mItemsView = view.findViewById(R.id.objects_item_view);
            mRefreshLayout = view.findViewById(R.id.objects_refresh_layout);
            
            mAdapter = new ObjectsAdapter();
            mItemsView.setAdapter(mAdapter);
            // A pull calls update; the spinner is stopped by the mUpdated observer below, not
            // here.
            mRefreshLayout.setOnRefreshListener(() -> mViewModel.update());
            
            mMenuButton.setOnClickListener(mMenuClickListener);
            mFilterButton.setOnClickListener(mOpenFilterClickListener);
        } catch (Exception e) {
            LogUtils.sendError("ObjectsFragment.initView()", e);
        }
    }
    
    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        try {
            mViewModel.cars.observe(getViewLifecycleOwner(), carData -> {
                if (carData != null) {
                    // The count shows the size of the list as received; a null list hides the
                    // count but keeps the adapter's old rows.
                    mAdapter.setItems(carData);
                    mCountView.setVisibility(View.VISIBLE);
                    mCountView.setText(getString(R.string.objects_count, carData.size()));
                } else {
                    mCountView.setVisibility(View.GONE);
                }
            });
            // Any update event, whatever its value, stops the refresh spinner.
            mViewModel.mUpdated.observe(getViewLifecycleOwner(), updated -> mRefreshLayout.setRefreshing(false));
            new KeyboardTriggerBehavior(mRootView).observe(getViewLifecycleOwner(), status -> {
                // When the keyboard closes, focus moves from the search field to the toolbar. That
                // fires the focus listener set in onResume, which restores the menu and filter
                // buttons.
                if (status == KeyboardTriggerBehavior.Status.CLOSED) {
                    mSearchView.clearFocus();
                    mToolbar.requestFocus();
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("ObjectsFragment.observeViewModel()", e);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        try {
            // While the search field has focus, the menu button shows a search icon with no click
            // action and the filter button becomes a clear button; losing focus restores both.
            mSearchView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    mMenuButton.setImageResource(R.drawable.ic_search);
                    mMenuButton.setOnClickListener(null);
                    mFilterButton.setImageResource(R.drawable.ic_close);
                    mFilterButton.setOnClickListener(mClearClickListener);
                } else {
                    mMenuButton.setImageResource(R.drawable.ic_menu);
                    mMenuButton.setOnClickListener(mMenuClickListener);
                    mFilterButton.setImageResource(R.drawable.ic_filter);
                    mFilterButton.setOnClickListener(mOpenFilterClickListener);
                }
            });
            mSearchView.setOnEditorActionListener(mSearchActionListener);
            // Added on each resume and removed in onPause, so the same watcher is never registered
            // twice and never runs twice per edit.
            mSearchView.addTextChangedListener(mSearchListener);
            // Row clicks pass only the record; the position is not used.
            mAdapter.setListener((data, position) -> mViewModel.onItemClick(data));
        } catch (Exception e) {
            LogUtils.sendError("ObjectsFragment.onResume()", e);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        try {
            mSearchView.setOnFocusChangeListener(null);
            mSearchView.setOnEditorActionListener(null);
            mSearchView.removeTextChangedListener(mSearchListener);
            mAdapter.setListener(null);
        } catch (Exception e) {
            LogUtils.sendError("ObjectsFragment.onPause()", e);
        }
    }
    
    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_objects;
    }
    
    @Override
    protected boolean isDrawerEnabled() {
        // The drawer is on here, unlike on the history screen, so the menu button can open it.
        return true;
    }
}
