/*
 * Shows the detail screen for one car: a map on top and a draggable bottom sheet holding a summary
 * header and three tabbed pages. initView reads the car and device ids from the arguments and
 * passes them to the view model. It also opens the sheet half-expanded and wires the buttons.
 * observeViewModel then fills the header from carData, creates or updates the map child from
 * mapData, and restyles the toolbar and sheet from bottomSheetState. Sheet movement flows the
 * other way: the callback, attached only between onResume and onPause, pushes each state into the
 * view model and resizes the map container.
 */
package aconnect.lw.ui.screens.object_detail;

import aconnect.lw.R;
import aconnect.lw.data.db.view.CarData;
import aconnect.lw.data.model.MapType;
import aconnect.lw.ui.base.BaseFragment;
import aconnect.lw.ui.base.map.BaseMapFragment;
import aconnect.lw.ui.base.map.GoogleMapFragment;
import aconnect.lw.ui.base.map.OSMapFragment;
import aconnect.lw.ui.base.map.YandexMapFragment;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.StringUtils;
import aconnect.lw.utils.TimeUtils;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class ObjectDetailFragment extends BaseFragment<ObjectDetailViewModel> {

    private ViewPager2 mViewPager;
    private ObjectDetailPagerAdapter mPageAdapter = null;

    private LinearLayout mBottomSheet;
    private BottomSheetBehavior<LinearLayout> mBottomSheetBehavior;
    private View mMapContainer;

    private ImageView mIconView;
    private TextView mNameView;
    private TextView mSpeedView;
    private TextView mTsView;
    private TextView mStartTimeView;
    private TextView mDistanceView;
    private TextView mTimeView;
    private TextView mAddressView;
    private View mToolbar;
    private View mProgressView;

    /**
     * Screen height in pixels, read once in initView and used as the full height of the map
     * container.
     */
    private float mDisplayHeight = 0;

    /**
     * While attached, this callback forwards every sheet state to the view model, whose
     * bottomSheetState this fragment and its history page observe.
     */
    private final BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int state) {
            // Only records the state; the map container is resized by onSlide and initView, not
            // here.
            mViewModel.setBottomSheetState(state);
        }

        @Override
        public void onSlide(@NonNull View view, float offset) {
            // Snap the sheet to the nearest state while it is being dragged
            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_DRAGGING) {
                // The slide offset runs from 0 when collapsed to 1 when expanded. For example, 0.7
                // expands, 0.5 half-expands and 0.2 collapses. Exactly 0.66 expands and exactly
                // 0.33 collapses. The map is resized right away in each branch.
                if (offset >= 0.66f){
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    updateMapOnBottomSheetSlide(BottomSheetBehavior.STATE_EXPANDED);
                } else if (offset > 0.33f) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
                    updateMapOnBottomSheetSlide(BottomSheetBehavior.STATE_HALF_EXPANDED);
                } else {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    updateMapOnBottomSheetSlide(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        }
    };

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_object_detail;
    }

    @Override
    protected ObjectDetailViewModel initViewModel() {
        return provideViewModel(Const.OBJECT_DETAIL_KEY, ObjectDetailViewModel.class);
    }

    @Override
    protected void initNavController(@NonNull View view) {
        mNavController = Navigation.findNavController(view);
    }

    @Override
    protected void initView(View v) {
        try {
            mDisplayHeight = getResources().getDisplayMetrics().heightPixels;

            mIconView = v.findViewById(R.id.object_icon_view);
            mSpeedView = v.findViewById(R.id.object_speed_view);
            mNameView = v.findViewById(R.id.object_name_view);
            mTsView = v.findViewById(R.id.object_ts_view);
            mStartTimeView = v.findViewById(R.id.object_start_time_view);
            mDistanceView = v.findViewById(R.id.object_distance_view);
            mTimeView = v.findViewById(R.id.object_time_view);
            mAddressView = v.findViewById(R.id.object_address_view);
            mToolbar = v.findViewById(R.id.detail_toolbar);
            mMapContainer = v.findViewById(R.id.detail_map_container);
            mBottomSheet = v.findViewById(R.id.detail_bottom_sheet);
            mProgressView = v.findViewById(R.id.detail_progress);

            // Missing arguments or keys fall back to 0 for both ids, and those zeros are still
            // passed to initCar.
            int carId = 0;
            int devId = 0;
            if (getArguments() != null) {
                carId = getArguments().getInt(Const.ARG_CAR_ID, 0);
                devId = getArguments().getInt(Const.ARG_DEV_ID, 0);
            }

            mViewModel.initCar(carId, devId);

            mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);
            // The map is sized directly here because onStateChanged never resizes it, and onSlide
            // only does so during a drag.
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
            updateMapOnBottomSheetSlide(BottomSheetBehavior.STATE_HALF_EXPANDED);

            // Pages use this fragment's child manager and lifecycle, so the history page can reach
            // the shared view model through getParentFragment.
            mPageAdapter = new ObjectDetailPagerAdapter(getChildFragmentManager(), getLifecycle());
            mViewPager = v.findViewById(R.id.detail_bottom_pager);
            mViewPager.setAdapter(mPageAdapter);

            TabLayout tab = v.findViewById(R.id.detail_bottom_tab);
            // Titles are indexed by page position, so a pager with more than three pages would
            // make the lambda throw ArrayIndexOutOfBoundsException.
            String[] titles = {
                    getString(R.string.detail_params),
                    getString(R.string.detail_history),
                    getString(R.string.detail_plan)
            };
            new TabLayoutMediator(tab, mViewPager, (tab1, position) -> tab1.setText(titles[position])).attach();

            v.findViewById(R.id.detail_back_button).setOnClickListener(view -> mNavController.popBackStack());
            // The zoom and location buttons do nothing until a child with the MAP_FRAGMENT tag
            // exists. That happens only after mapData has delivered non-empty items with a
            // recognised map type.
            v.findViewById(R.id.detail_plus_button).setOnClickListener(view -> {
                Fragment fragment = getChildFragmentManager().findFragmentByTag(Const.MAP_FRAGMENT);
                if (fragment instanceof BaseMapFragment) {
                    ((BaseMapFragment) fragment).incZoom();
                }
            });
            v.findViewById(R.id.detail_minus_button).setOnClickListener(view -> {
                Fragment fragment = getChildFragmentManager().findFragmentByTag(Const.MAP_FRAGMENT);
                if (fragment instanceof BaseMapFragment) {
                    ((BaseMapFragment) fragment).decZoom();
                }
            });
            v.findViewById(R.id.detail_location_button).setOnClickListener(view -> {
                Fragment fragment = getChildFragmentManager().findFragmentByTag(Const.MAP_FRAGMENT);
                if (fragment instanceof BaseMapFragment) {
                    ((BaseMapFragment) fragment).moveToMyLocation();
                }
            });
            // Tapping the header calls the same toggleShowAllHistory action as tapping the data
            // block on the history page.
            v.findViewById(R.id.object_root).setOnClickListener(view -> mViewModel.toggleShowAllHistory());

        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailFragment.initView()", e);
        }
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        try {
            // Null or empty item lists are ignored, so a map already on screen keeps its previous
            // data.
            mViewModel.mapData.observe(getViewLifecycleOwner(), data -> {
                Log.d("TAG_APP", "ObjectDetailFragment.observeViewModel(): update mapData");
                if (data != null && data.items != null && !data.items.isEmpty()) {
                    Log.d("TAG_APP", "ObjectDetailFragment.observeViewModel(): mapData is not empty");
                    if(data.mapType != null) {
                        try {
                            Fragment fragment = getChildFragmentManager().findFragmentByTag(Const.MAP_FRAGMENT);
                            // An existing map child just receives new data. A child is created
                            // only once, so a later change of mapType is passed to the same map
                            // class through setData rather than swapping providers.
                            if (fragment instanceof BaseMapFragment) {
                                ((BaseMapFragment) fragment).setData(data);
                            } else {
                                // mapType is compared with the MapType constant names. A value
                                // matching none of the three leaves fragment unset, so no map is
                                // added.
                                if (data.mapType.equals(MapType.YANDEX.name())) {
                                    fragment = YandexMapFragment.newInstance();
                                } else if (data.mapType.equals(MapType.GOOGLE.name())) {
                                    fragment = GoogleMapFragment.newInstance();
                                } else if (data.mapType.equals(MapType.OSM.name())) {
                                    fragment = OSMapFragment.newInstance();
                                }

                                if (fragment instanceof BaseMapFragment) {
                                    ((BaseMapFragment) fragment).setData(data);
                                    getChildFragmentManager().beginTransaction().replace(R.id.detail_map_container, fragment, Const.MAP_FRAGMENT).commit();
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.sendError("ObjectDetailFragment.observeViewModel().mapData.observe()", e);
                        }
                    }
                }
            });
            mViewModel.carData.observe(getViewLifecycleOwner(), data -> {
                if (data != null) {
                    setCarData(data);
                }
            });
            mViewModel.showProgress().observe(getViewLifecycleOwner(), show -> {
                if(show) {
                    mProgressView.setVisibility(View.VISIBLE);
                } else {
                    mProgressView.setVisibility(View.GONE);
                }
            });
            // Only the fully expanded state gets the white toolbar and plain white rectangle.
            // Half-expanded, collapsed, dragging and settling all get the transparent toolbar and
            // rounded-top background.
            mViewModel.bottomSheetState.observe(getViewLifecycleOwner(), integer -> {
                if(getContext() != null) {
                    if(integer == BottomSheetBehavior.STATE_EXPANDED) {
                        mToolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                        mBottomSheet.setBackgroundResource(R.drawable.bg_rectangle_white);
                    } else {
                        mToolbar.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                        mBottomSheet.setBackgroundResource(R.drawable.bg_top_rounded);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailFragment.observeViewModel()", e);
        }
    }

    private void setCarData(CarData data) {
        try {
            mNameView.setText(data.name);

            // A null or zero timestamp clears the text instead of formatting it.
            if (data.lastPointTs != null && data.lastPointTs != 0) {
                mTsView.setText(TimeUtils.diffTimeToText(mTsView.getContext(), data.lastPointTs, TimeUtils.getRestDate(System.currentTimeMillis())));
            } else {
                mTsView.setText("");
            }

            // A null or zero speed shows the stopped text in gray; any other value, including a
            // negative one, shows in green.
            if (data.speed != null && data.speed != 0) {
                mSpeedView.setText(mSpeedView.getContext().getString(R.string.objects_speed, data.speed));
                mSpeedView.setTextColor(ContextCompat.getColor(mSpeedView.getContext(), R.color.green));
            } else {
                mSpeedView.setText(mSpeedView.getContext().getString(R.string.objects_stop));
                mSpeedView.setTextColor(ContextCompat.getColor(mSpeedView.getContext(), R.color.gray_6d6d72));
            }

            double probCounterDay = data.getDoubleSensor(Const.SENSOR_PROB_COUNTER_DAY);

            // A daily distance of exactly 0.0 leaves the field blank, whereas the history page
            // always prints it.
            if (probCounterDay != 0.0) {
                mDistanceView.setText(getString(R.string.object_distance, StringUtils.toText(probCounterDay)));
            } else {
                mDistanceView.setText("");
            }

            // The move-status time is formatted without a zero check, so 0 is passed to
            // diffTimeToText as is.
            int moveStatusTime = data.getIntSensor(Const.SENSOR_MOVE_STATUS_TIME);
            mTimeView.setText(TimeUtils.diffTimeToText(mTimeView.getContext(), moveStatusTime));

            mAddressView.setText(data.address);

        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailFragment.setCarData()", e);
        }
    }

    /**
     * Example: on a 2000 px tall screen the container becomes 1200 px when expanded or
     * half-expanded and 2000 px otherwise. The int cast truncates, so 1999 px gives 1199.
     */
    private void updateMapOnBottomSheetSlide(int state) {
        // The cast requires the container to sit in a FrameLayout; any other parent would throw
        // ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMapContainer.getLayoutParams();
        if (state == BottomSheetBehavior.STATE_EXPANDED || state == BottomSheetBehavior.STATE_HALF_EXPANDED) {
            params.height = (int) (mDisplayHeight * 0.6);
        } else {
            params.height = (int) mDisplayHeight;
        }
        mMapContainer.setLayoutParams(params);
    }

    private boolean isHalfExpanded() {
        return mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED || mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED;
    }

    /**
     * Throws NullPointerException if called before initView has created the behavior.
     */
    int getBottomSheetState() {
        return mBottomSheetBehavior.getState();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Adding here and removing in onPause keeps a single registration across resume
            // cycles. While paused, sheet changes are not forwarded to the view model.
            mBottomSheetBehavior.addBottomSheetCallback(mBottomSheetCallback);
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailFragment.onResume()", e);
        }
    }

    @Override
    public void onPause() {
        try {
            mBottomSheetBehavior.removeBottomSheetCallback(mBottomSheetCallback);
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailFragment.onPause()", e);
        }

        super.onPause();
    }
}
