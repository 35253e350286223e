/*
 * Screen for picking one or more cars for a report. The base fragment supplies the view model,
 * adapter, ready and clear buttons and the filter input through these hooks. Observers copy the
 * car list, the chosen ids and the button states from the view model into the views. A row tap
 * toggles that car's id in the view model. setResult sends the chosen ids back as a fragment
 * result and leaves the screen.
 */
package aconnect.lw.ui.screens.reports.select_object;

import aconnect.lw.R;
import aconnect.lw.ui.base.BaseSelectFragment;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.Navigation;

import java.util.ArrayList;
import java.util.List;

public class SelectObjectFragment extends BaseSelectFragment<SelectObjectViewModel, SelectObjectAdapter> {

    @Override
    protected SelectObjectViewModel initViewModel() {
        return provideViewModel(SelectObjectViewModel.class);
    }

    @Override
    protected void initNavController(View view) {
        mNavController = Navigation.findNavController(view);
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        try {
            ((TextView) v.findViewById(R.id.select_object_toolbar_title)).setText(getString(R.string.select_object_title));
        } catch (Exception e) {
            LogUtils.sendError("SelectObjectFragment.initView()", e);
        }
    }

    @Override
    protected SelectObjectAdapter initAdapter() {
        return new SelectObjectAdapter();
    }

    @Override
    protected void setResult() {
        try {
            // With no activity there is no fragment manager to carry the result, so nothing is
            // sent.
            if (getActivity() == null) {
                return;
            }
            List<Integer> value = mViewModel.selectedObjectIds.getValue();
            // A null or empty selection sends nothing and keeps the screen open.
            if (value != null && !value.isEmpty()) {
                Bundle bundle = new Bundle();
                // Bundle stores primitive arrays, so the boxed ids are copied one by one: a
                // selection of [5, 12] becomes int[] {5, 12}.
                int[] objectIds = new int[value.size()];
                for (int i = 0; i < value.size(); i++) {
                    objectIds[i] = value.get(i);
                }
                bundle.putIntArray(Const.OBJECT_SELECT_RESULT_ARRAY, objectIds);
                // The result goes to the activity's fragment manager under the shared request key,
                // so the listener registered there receives it before this screen is popped.
                getActivity().getSupportFragmentManager().setFragmentResult(Const.DIALOG_SELECT_REQUEST, bundle);
                mNavController.popBackStack();
            }
        } catch (Exception e) {
            LogUtils.sendError("SelectObjectFragment.setResult()", e);
        }
    }

    @Override
    protected void setFilterValue(String filterValue) {
        try {
            mViewModel.setFilterValue(filterValue);
        } catch (Exception e) {
            LogUtils.sendError("SelectObjectFragment.setFilterValue()", e);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        try {
            mViewModel.objects.observe(getViewLifecycleOwner(), objects -> {
                // A missing list is shown as an empty one, so the adapter never gets null.
                if (objects == null) {
                    mAdapter.setItems(new ArrayList<>());
                    return;
                }
                mAdapter.setItems(objects);
            });
            mViewModel.selectedObjectIds.observe(getViewLifecycleOwner(), selected -> {
                if (selected == null) {
                    // Null becomes an empty list, which clears every check mark.
                    mAdapter.setSelected(new ArrayList<>());
                    return;
                }
                mAdapter.setSelected(selected);
            });
            // isSelected starts as false in the view model and is only ever posted non-null, so
            // unboxing it here is sound.
            mViewModel.isSelected.observe(getViewLifecycleOwner(), isSelected -> mReadyButton.setEnabled(isSelected));
            mViewModel.showClear.observe(getViewLifecycleOwner(), showClear -> {
                if (showClear) {
                    mClearButton.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the button's space in the layout, so the toolbar does not
                    // shift as the filter is cleared.
                    mClearButton.setVisibility(View.INVISIBLE);
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("SelectObjectFragment.observeViewModel()", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The tap listener exists only between onResume and onPause. Each tap toggles that
            // car's id in the view model.
            mAdapter.setListener((item, position) -> mViewModel.setSelected(item.id));
        } catch (Exception e) {
            LogUtils.sendError("SelectObjectFragment.onResume()", e);
        }
    }

    @Override
    public void onPause() {
        try {
            mAdapter.setListener(null);
        } catch (Exception e) {
            LogUtils.sendError("SelectObjectFragment.onPause()", e);
        }
        super.onPause();
    }
}
