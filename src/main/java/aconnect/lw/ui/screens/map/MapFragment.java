/*
 * Hosts the map screen: a search bar whose text feeds the view model's name filter, zoom and
 * location buttons forwarded to the embedded map, and a child map fragment chosen by map type.
 * When MapData arrives, a child already found under the Const.MAP_FRAGMENT tag just receives it;
 * otherwise a Yandex, Google or OSM fragment is created for the type, given the data and placed in
 * map_container under that tag. Search listeners are attached in onResume and removed in onPause,
 * and focus on the search field swaps the two side buttons between menu/filter and search/clear
 * roles.
 */
package aconnect.lw.ui.screens.map;

import aconnect.lw.R;
import aconnect.lw.data.model.MapItem;
import aconnect.lw.data.model.MapType;
import aconnect.lw.ui.base.BaseFragment;
import aconnect.lw.ui.base.map.BaseMapFragment;
import aconnect.lw.ui.base.map.GoogleMapFragment;
import aconnect.lw.ui.base.map.OSMapFragment;
import aconnect.lw.ui.base.map.YandexMapFragment;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

public class MapFragment extends BaseFragment<MapViewModel> {

    private ImageView mMenuButton;
    private ImageView mFilterButton;
    // Search field
    private EditText mSearchView;
    // Search listeners
    private final TextView.OnEditorActionListener mSearchActionListener = (v, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard();
            return true;
        }
        return false;
    };
    /**
     * Sends the whole text to the view model after every edit.
     */
    private final TextWatcher mSearchListener = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A null Editable is sent as an empty filter, never as null.
            if (s != null) {
                mViewModel.setFilterValue(s.toString());
            } else {
                mViewModel.setFilterValue("");
            }
        }
    };
    /**
     * Opens the drawers only while a root activity is available; errors are logged, not thrown.
     */
    private final View.OnClickListener mMenuClickListener = v -> {
        try {
            if (getRootActivity() != null) {
                getRootActivity().openDrawers();
            }
        } catch (Exception ex) {
            LogUtils.sendError("MapFragment.mMenuClickListener", ex);
        }
    };
    /**
     * Emptying the text triggers mSearchListener, which resets the filter to an empty name.
     */
    private final View.OnClickListener mClearClickListener = v -> mSearchView.setText("");
    private final View.OnClickListener mOpenFilterClickListener = v -> mViewModel.openFilter();

    @Override
    protected MapViewModel initViewModel() {
        return provideViewModel(MapViewModel.class);
    }

    @Override
    protected void initNavController(View v) {
        mNavController = Navigation.findNavController(v);
    }

    @Override
    protected void initView(View v) {
        try {
            // 1. Search container
            // Buttons
            mMenuButton = v.findViewById(R.id.map_menu_button);
            mFilterButton = v.findViewById(R.id.map_filter_button);
            // Views
            mSearchView = v.findViewById(R.id.map_search_view);
            // Prefills the search field with the current filter's name, or leaves it empty when no
            // filter is set.
            mSearchView.setText(mViewModel.filterData.getValue() != null ? mViewModel.filterData.getValue().getName()
                    // Empty if no filter
                    : "");
            // Set buttons listeners
            mMenuButton.setOnClickListener(mMenuClickListener);
            mFilterButton.setOnClickListener(mOpenFilterClickListener);

            // 2. Map buttons
            // Plus button click listener
            View plusButton = v.findViewById(R.id.map_plus_button);
            // Each map button looks the child map up by tag at click time, so it does nothing
            // until a map fragment has been added.
            plusButton.setOnClickListener(view -> {
                Fragment fragment = getChildFragmentManager().findFragmentByTag(Const.MAP_FRAGMENT);
                if (fragment instanceof BaseMapFragment) {
                    ((BaseMapFragment) fragment).incZoom();
                }
            });
            // Minus button click listener
            View minusButton = v.findViewById(R.id.map_minus_button);
            minusButton.setOnClickListener(view -> {
                Fragment fragment = getChildFragmentManager().findFragmentByTag(Const.MAP_FRAGMENT);
                if (fragment instanceof BaseMapFragment) {
                    ((BaseMapFragment) fragment).decZoom();
                }
            });
            // Location button click listener
            View locButton = v.findViewById(R.id.map_location_button);
            locButton.setOnClickListener(view -> {
                Fragment fragment = getChildFragmentManager().findFragmentByTag(Const.MAP_FRAGMENT);
                if (fragment instanceof BaseMapFragment) {
                    ((BaseMapFragment) fragment).moveToMyLocation();
                }
            });
        }catch (Exception ex){
            LogUtils.sendError("MapFragment.initView", ex);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        try {
            // Set map data and create fragment based on data map type
            mViewModel.data.observe(getViewLifecycleOwner(), mapData -> {
                // Map data with no type is ignored and no child fragment is created.
                if (mapData.mapType != null) {
                    try {
                        // Once a child exists it is not replaced, so a later change of map type
                        // reaches the current child only through setData.
                        Fragment mapFragment = getChildFragmentManager().findFragmentByTag(Const.MAP_FRAGMENT);
                        if (mapFragment instanceof BaseMapFragment) {
                            ((BaseMapFragment) mapFragment).setData(mapData);
                        } else {
                            // Types are compared with MapType names; an unknown type leaves
                            // mapFragment null, so nothing is added.
                            if (mapData.mapType.equals(MapType.YANDEX.name())) {
                                mapFragment = YandexMapFragment.newInstance();
                            } else if (mapData.mapType.equals(MapType.GOOGLE.name())) {
                                mapFragment = GoogleMapFragment.newInstance();
                            } else if (mapData.mapType.equals(MapType.OSM.name())) {
                                mapFragment = OSMapFragment.newInstance();
                            }

                            if (mapFragment instanceof BaseMapFragment) {
                                ((BaseMapFragment) mapFragment).setData(mapData);
                                // The tag given here is the one every lookup in this class uses to
                                // find the map.
                                getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment, Const.MAP_FRAGMENT).commit();
                            }
                        }
                    } catch (Exception ex) {
                        LogUtils.sendError("MapFragment.observeViewModel().data.observe()", ex);
                    }
                }
            });
        }catch (Exception ex){
            LogUtils.sendError("MapFragment.observeViewModel()", ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Init search view
        try {
            // Set search view listeners
            mSearchView.setOnFocusChangeListener((v, hasFocus) -> {
                // While editing, the menu button shows a search icon and has no click action, and
                // the filter button clears the text; losing focus restores the menu and filter
                // actions.
                if (hasFocus) {
                    // Set actions for edit mode
                    mMenuButton.setImageResource(R.drawable.ic_search);
                    mMenuButton.setOnClickListener(null);
                    mFilterButton.setImageResource(R.drawable.ic_close);
                    mFilterButton.setOnClickListener(mClearClickListener);
                } else {
                    // Set actions for view mode
                    mMenuButton.setImageResource(R.drawable.ic_menu);
                    mMenuButton.setOnClickListener(mMenuClickListener);
                    mFilterButton.setImageResource(R.drawable.ic_filter);
                    mFilterButton.setOnClickListener(mOpenFilterClickListener);
                }
            });
            // Added here and removed in onPause, so the text watcher is registered once per resume
            // and no text change while paused reaches the filter.
            mSearchView.setOnEditorActionListener(mSearchActionListener);
            mSearchView.addTextChangedListener(mSearchListener);
        } catch (Exception ex) {
            LogUtils.sendError("MapFragment.onResume()", ex);
        }
    }

    @Override
    public void onPause() {

        // Listeners are removed before super.onPause(), mirroring their addition after
        // super.onResume().
        try {
            // Remove search view listeners
            mSearchView.setOnFocusChangeListener(null);
            mSearchView.setOnEditorActionListener(null);
            mSearchView.removeTextChangedListener(mSearchListener);
        } catch (Exception ex) {
            LogUtils.sendError("MapFragment.onPause()", ex);
        }

        super.onPause();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_map;
    }

    // METHODS -------------

    public void onItemClick(@NonNull MapItem item){
        // Forwards a tapped map item to the view model, which decides whether to navigate.
        mViewModel.onItemClick(item);
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }
}
