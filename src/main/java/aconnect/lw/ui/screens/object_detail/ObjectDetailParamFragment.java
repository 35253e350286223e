/*
 * Shows the sensor and driver sections of the object detail screen as two expandable blocks. It
 * takes the ObjectDetailViewModel from the parent fragment under Const.OBJECT_DETAIL_KEY and
 * renders whatever sensorsData and driversData hold. The header buttons only ask the ViewModel to
 * toggle; the expanded or collapsed look follows from the observed value, where null means
 * collapsed.
 */
package aconnect.lw.ui.screens.object_detail;

import aconnect.lw.R;
import aconnect.lw.data.model.DriverData;
import aconnect.lw.data.model.SensorData;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

public class ObjectDetailParamFragment extends Fragment {

    /**
     * Stays null when there is no parent fragment, and then onViewCreated binds no observers or
     * clicks.
     */
    private ObjectDetailViewModel mViewModel = null;
    TextView sensorsButton;
    LinearLayout sensorsItems;
    TextView driversButton;
    LinearLayout driversItems;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Scoping the ViewModel to the parent fragment rather than to this one is what lets
            // sibling pages of that parent share the same instance.
            if (getParentFragment() != null)
                mViewModel = new ViewModelProvider(getParentFragment()).get(Const.OBJECT_DETAIL_KEY, ObjectDetailViewModel.class);
        } catch (Exception ex) {
            LogUtils.sendError("ObjectDetailParamFragment.onCreate()", ex);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_object_detail_params, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            sensorsButton = view.findViewById(R.id.detail_sensors_button);
            sensorsItems = view.findViewById(R.id.detail_sensors_items);
            driversButton = view.findViewById(R.id.detail_drivers_button);
            driversItems = view.findViewById(R.id.detail_drivers_items);

            if (mViewModel != null) {
                if (getContext() != null) {
                    // Each emission rebuilds the block from scratch: old rows are removed, and a
                    // non-null CarData is decoded by ObjectDetailMapper into one inflated row per
                    // sensor with the arrow pointing up; null leaves the block empty with the
                    // arrow down.
                    mViewModel.sensorsData.observe(getViewLifecycleOwner(), p -> {
                        sensorsItems.removeAllViews();
                        if (p != null) {
                            List<SensorData> values = ObjectDetailMapper.getSensorsData(getContext(), p);
                            for (SensorData item : values) {
                                // Inflating against the container with attachToRoot false gives
                                // the row the container's layout params, while addView below
                                // attaches it.
                                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_sensor, sensorsItems, false);
                                ((TextView) itemView.findViewById(R.id.sensor_title)).setText(item.name);
                                ((TextView) itemView.findViewById(R.id.sensor_value)).setText(item.value);
                                sensorsItems.addView(itemView);
                            }
                            sensorsButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                        } else {
                            sensorsButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                        }
                    });

                    // The click changes only ViewModel state; the block redraws through the
                    // observer above.
                    sensorsButton.setOnClickListener(v -> mViewModel.toggleExpandSensors());

                    // Same scheme as the sensors block; the mapper yields one driver row, with
                    // "---" for missing names.
                    mViewModel.driversData.observe(getViewLifecycleOwner(), p -> {
                        driversItems.removeAllViews();
                        if (p != null) {
                            List<DriverData> values = ObjectDetailMapper.getDriversData(getContext(), p);
                            for (DriverData item : values) {
                                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_driver, driversItems, false);
                                ((TextView) itemView.findViewById(R.id.first_name)).setText(item.first_name);
                                ((TextView) itemView.findViewById(R.id.last_name)).setText(item.last_name);
                                driversItems.addView(itemView);
                            }
                            driversButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                        } else {
                            driversButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                        }
                    });
                    driversButton.setOnClickListener(v -> mViewModel.toggleExpandDrivers());
                }
            }
        } catch (Exception ex) {
            LogUtils.sendError("ObjectDetailParamFragment.onViewCreated()", ex);
        }
    }

}
