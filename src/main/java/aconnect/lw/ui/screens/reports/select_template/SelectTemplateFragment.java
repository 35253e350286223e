/*
 * Screen for choosing a single report template. It is built like the car picker and uses the same
 * base fragment hooks. The view model's template list, chosen id and button flags drive the
 * adapter and the buttons. A row tap toggles the chosen id. setResult sends that id back as a
 * fragment result and pops the screen.
 */
package aconnect.lw.ui.screens.reports.select_template;

import aconnect.lw.R;
import aconnect.lw.ui.base.BaseSelectFragment;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.Navigation;

import java.util.ArrayList;

public class SelectTemplateFragment extends BaseSelectFragment<SelectTemplateViewModel, SelectTemplateAdapter> {

    @Override
    protected SelectTemplateViewModel initViewModel() {
        return provideViewModel(SelectTemplateViewModel.class);
    }

    @Override
    protected void initNavController(View view) {
        mNavController = Navigation.findNavController(view);
    }

    @Override
    protected SelectTemplateAdapter initAdapter() {
        return new SelectTemplateAdapter();
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        try {
            ((TextView) v.findViewById(R.id.select_object_toolbar_title)).setText(getString(R.string.select_template_title));
        } catch (Exception e) {
            LogUtils.sendError("SelectTemplateFragment.initView()", e);
        }
    }

    @Override
    protected void setFilterValue(String filterValue) {
        try {
            mViewModel.setFilterValue(filterValue);
        } catch (Exception e) {
            LogUtils.sendError("SelectTemplateFragment.setFilterValue()", e);
        }
    }

    @Override
    protected void setResult() {
        try {
            if (getActivity() == null) {
                return;
            }
            String value = mViewModel.selectedTemplateId.getValue();
            // Both null and "" mean nothing is chosen ("" is what a toggle-off leaves), so no
            // result is sent and the screen stays open.
            if (value != null && !value.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putString(Const.TEMPLATE_SELECT_RESULT, value);
                // Sent under the same request key as the car picker, with the chosen id under its
                // own bundle key.
                getActivity().getSupportFragmentManager().setFragmentResult(Const.DIALOG_SELECT_REQUEST, bundle);
                mNavController.popBackStack();
            }
        } catch (Exception e) {
            LogUtils.sendError("SelectTemplateFragment.setResult()", e);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        try {
            mViewModel.templates.observe(getViewLifecycleOwner(), templates -> {
                if (templates == null) {
                    mAdapter.setItems(new ArrayList<>());
                    return;
                }
                mAdapter.setItems(templates);
            });
            mViewModel.selectedTemplateId.observe(getViewLifecycleOwner(), selected -> {
                if (selected == null) {
                    // "" matches no template's id in the adapter, so every check mark is cleared.
                    mAdapter.setSelected("");
                    return;
                }
                mAdapter.setSelected(selected);
            });
            // isSelected starts as false and is only ever posted non-null, so unboxing it here is
            // sound.
            mViewModel.isSelected.observe(getViewLifecycleOwner(), isSelected -> mReadyButton.setEnabled(isSelected));
            mViewModel.showClear.observe(getViewLifecycleOwner(), showClear -> {
                if (showClear) {
                    mClearButton.setVisibility(View.VISIBLE);
                } else {
                    mClearButton.setVisibility(View.INVISIBLE);
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("SelectTemplateFragment.observeViewModel()", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tap listener exists only while the screen is resumed. Each tap toggles that template
        // in the view model.
        mAdapter.setListener((item, position) -> mViewModel.setSelected(item.id));
    }

    @Override
    public void onPause() {
        mAdapter.setListener(null);
        super.onPause();
    }
}
