/*
 * Keeps the state of the template picker. templates is the repository's LiveData, passed through
 * without change. setSelected handles a single choice that can be switched off, and keeps
 * isSelected in step so the ready button follows the selection. setFilterValue stores the filter
 * and decides whether the clear button is shown.
 */
package aconnect.lw.ui.screens.reports.select_template;

import aconnect.lw.App;
import aconnect.lw.data.model.Template;
import aconnect.lw.ui.base.BaseViewModel;
import aconnect.lw.utils.LogUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import java.util.List;

public class SelectTemplateViewModel extends BaseViewModel {

    private final MutableLiveData<String> mFilter = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mIsSelected = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> mShowClear = new MutableLiveData<>(false);

    final MutableLiveData<String> selectedTemplateId;
    final LiveData<List<Template>> templates;
    final LiveData<Boolean> isSelected;
    final LiveData<Boolean> showClear;

    public SelectTemplateViewModel(@NonNull SavedStateHandle savedStateHandle) {
        super(savedStateHandle);
        selectedTemplateId = new MutableLiveData<>();
        templates = App.reportRepository().templates;
        isSelected = mIsSelected;
        showClear = mShowClear;
    }

    void setFilterValue(String filter) {
        try {
            mFilter.postValue(filter);
            // The clear button is shown only while the filter has text.
            mShowClear.postValue(filter != null && !filter.isEmpty());
        } catch (Exception e) {
            LogUtils.sendError("SelectTemplateViewModel.setFilterValue()", e);
        }
    }

    /**
     * Tapping the chosen template clears the choice: with "t1" chosen, a tap on "t1" posts "" and
     * false. A tap on any other id, say "t2", replaces the choice and posts true.
     */
    void setSelected(String id) {
        try {
            String value = selectedTemplateId.getValue();
            if (value != null && value.equals(id)) {
                selectedTemplateId.postValue("");
                mIsSelected.postValue(false);
            } else {
                selectedTemplateId.postValue(id);
                mIsSelected.postValue(true);
            }
        } catch (Exception e) {
            LogUtils.sendError("SelectTemplateViewModel.setSelected()", e);
        }
    }
}
