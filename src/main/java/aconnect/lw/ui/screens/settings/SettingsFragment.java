/*
 * Settings screen where the user picks a group and a map source and flips three map display
 * switches, each change going straight to SettingsViewModel. initView binds the views, registers
 * the listener that receives dialog selections and opens the map-source dialog. observeViewModel
 * rebinds the group button whenever the group list changes, and repaints the labels and switches
 * whenever stored settings change. A choice made in DialogSettings comes back as a fragment result
 * keyed by Const.DIALOG_SELECT_REQUEST, and the type string inside that result decides whether a
 * group or a map source was chosen.
 */
package aconnect.lw.ui.screens.settings;

import aconnect.lw.R;
import aconnect.lw.data.db.entity.Group;
import aconnect.lw.data.model.MapType;
import aconnect.lw.data.model.SettingsItem;
import aconnect.lw.ui.base.BaseFragment;
import aconnect.lw.ui.dialog.DialogSettings;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.navigation.Navigation;

public class SettingsFragment extends BaseFragment<SettingsViewModel> {

    /**
     * Only clickable while the observed group list has items; observeViewModel sets or clears its
     * click listener.
     */
    private View mSelectGroupButton;
    private TextView mGroupValue;
    private TextView mMapValue;
    private SwitchCompat mMapIcons;
    private SwitchCompat mMapCaptions;
    private SwitchCompat mMapCluster;


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_settings;
    }

    @Override
    protected SettingsViewModel initViewModel() {
        return provideViewModel(SettingsViewModel.class);
    }

    @Override
    protected void initNavController(@NonNull View view) {
        mNavController = Navigation.findNavController(view);
    }

    @Override
    protected void initView(@NonNull View view) {
        try {
            mSelectGroupButton = view.findViewById(R.id.settings_group_button);
            mGroupValue = view.findViewById(R.id.settings_group_value);
            mMapValue = view.findViewById(R.id.settings_map_value);
            mMapIcons = view.findViewById(R.id.settings_map_icons);
            mMapCaptions = view.findViewById(R.id.settings_map_caption);
            mMapCluster = view.findViewById(R.id.settings_map_cluster);

            if (getActivity() != null) {
                // Tied to the view lifecycle owner, so the listener is dropped when this
                // fragment's view is destroyed.
                getActivity().getSupportFragmentManager().setFragmentResultListener(Const.DIALOG_SELECT_REQUEST, getViewLifecycleOwner(), (requestKey, bundle) -> {
                    try {
                        if (requestKey.equals(Const.DIALOG_SELECT_REQUEST)) {
                            SettingsItem selected = bundle.getParcelable(Const.DIALOG_SETTING_RESULT);
                            // A result without a chosen item changes nothing.
                            if (selected == null) return;
                            String type = bundle.getString(Const.DIALOG_SETTING_TYPE);
                            // The type string given when the dialog was created picks the route:
                            // the office type stores the item id as the group, and the map type
                            // turns the id into a MapType and stores its name.
                            if (type.equals(Const.DIALOG_TYPE_OFFICE)) {
                                mViewModel.setGroup(selected.getId());
                            } else if (type.equals(Const.DIALOG_TYPE_MAP) && getContext() != null) {
                                // The item id here came from getMapType() when the map items were
                                // built, and fromInt turns it back into a MapType.
                                MapType mapType = MapType.fromInt(selected.getId());
                                mViewModel.setMapType(mapType.name());
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.sendError("SettingsFragment.dialogResult()", e);
                    }
                });
            }

            view.findViewById(R.id.settings_menu_button).setOnClickListener(menuView -> {
                if (getRootActivity() != null) getRootActivity().openDrawers();
            });
            // The listener instances are kept in fields so observeViewModel can detach and
            // reattach these same objects around its setChecked calls.
            mMapIcons.setOnCheckedChangeListener(mMapIconListener);
            mMapCaptions.setOnCheckedChangeListener(mMapCaptionsListener);
            mMapCluster.setOnCheckedChangeListener(mMapClusterListener);

            view.findViewById(R.id.settings_map_button).setOnClickListener(mapView -> {
                // The three map sources; UNKNOWN is not one to choose.
                SettingsItem[] items = new SettingsItem[3];
                items[0] = new SettingsItem(MapType.GOOGLE.getMapType(), MapType.GOOGLE.getCaption(), MapType.GOOGLE.getIconResId());
                items[1] = new SettingsItem(MapType.YANDEX.getMapType(), MapType.YANDEX.getCaption(), MapType.YANDEX.getIconResId());
                items[2] = new SettingsItem(MapType.OSM.getMapType(), MapType.OSM.getCaption(), MapType.OSM.getIconResId());
                DialogSettings.newSelectGroupInstance(R.string.settings_map_source, items, Const.DIALOG_TYPE_MAP).show(getChildFragmentManager(), DialogSettings.class.getName());
            });
        } catch (Exception e) {
            LogUtils.sendError("SettingsFragment.initView()", e);
        }
    }

    /**
     * Each switch writes its new state straight to the view model; these are the instances
     * observeViewModel removes while it repaints.
     */
    private final CompoundButton.OnCheckedChangeListener mMapIconListener = (buttonView, isChecked) -> mViewModel.setMapIcons(isChecked);
    private final CompoundButton.OnCheckedChangeListener mMapCaptionsListener = (buttonView, isChecked) -> mViewModel.setMapCaptions(isChecked);
    private final CompoundButton.OnCheckedChangeListener mMapClusterListener = (buttonView, isChecked) -> mViewModel.setMapCluster(isChecked);

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        try {
            mViewModel.groupData.observe(getViewLifecycleOwner(), groupList -> {
                // A null or empty list clears the click listener, so the group dialog cannot open
                // with no items.
                if (groupList == null || groupList.isEmpty())
                    mSelectGroupButton.setOnClickListener(null);
                else {
                    mSelectGroupButton.setOnClickListener(view -> {
                        // Items are built on each click from the list captured by this observer
                        // call, one per group with its id and name, in list order.
                        SettingsItem[] items = new SettingsItem[groupList.size()];
                        for (int i = 0; i < groupList.size(); i++) {
                            Group group = groupList.get(i);
                            items[i] = new SettingsItem(group.id, group.name);
                        }
                        DialogSettings.newSelectGroupInstance(R.string.settings_group_dialog_title, items, Const.DIALOG_TYPE_OFFICE).show(getChildFragmentManager(), DialogSettings.class.getName());
                    });
                }
            });
            mViewModel.settings.observe(getViewLifecycleOwner(), settingsExt -> {
                // A null settings object or an empty value shows the "none" text; the stored
                // values further down replace it where present.
                if (settingsExt == null || settingsExt.groupName == null || settingsExt.groupName.isEmpty())
                    mGroupValue.setText(R.string.settings_none);
                if (settingsExt == null || settingsExt.mapType == null || settingsExt.mapType.isEmpty())
                    mMapValue.setText(R.string.settings_none);
                if (settingsExt != null) {
                    if (settingsExt.groupName != null && !settingsExt.groupName.isEmpty())
                        mGroupValue.setText(settingsExt.groupName);
                    // The caption from fromSetting is shown even when mapType is null or empty, so
                    // it replaces the "none" text set above in that case.
                    MapType type = MapType.fromSetting(settingsExt.mapType);
                    mMapValue.setText(type.getCaption());
                    // The listener is removed before setChecked so that repainting from stored
                    // settings does not fire it and write the same value back through the view
                    // model; it is reattached right after.
                    mMapIcons.setOnCheckedChangeListener(null);
                    // The stored flags are Integers where only 1 means on; null or any other value
                    // leaves the switch off.
                    mMapIcons.setChecked(settingsExt.mapIcons != null && settingsExt.mapIcons == 1);
                    mMapIcons.setOnCheckedChangeListener(mMapIconListener);
                    mMapCaptions.setOnCheckedChangeListener(null);
                    mMapCaptions.setChecked(settingsExt.mapCaptions != null && settingsExt.mapCaptions == 1);
                    mMapCaptions.setOnCheckedChangeListener(mMapCaptionsListener);
                    mMapCluster.setOnCheckedChangeListener(null);
                    mMapCluster.setChecked(settingsExt.mapCluster != null && settingsExt.mapCluster == 1);
                    mMapCluster.setOnCheckedChangeListener(mMapClusterListener);
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("SettingsFragment.observeViewModel()", e);
        }
    }

}
