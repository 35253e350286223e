/*
 * Callbacks the filter list rows fire on click, each passing the clicked item and the state the
 * row showed when bound.
 */
package aconnect.lw.ui.screens.objects_filter;

import aconnect.lw.data.db.entity.SubGroup;
import aconnect.lw.data.db.view.CarData;

public interface ObjectFilterAdapterListener {
    void onSubgroupToggleExpand(SubGroup group, boolean isExpand);
    void onSubGroupToggleSelect(SubGroup group, int mode);
    void onCarToggleSelect(CarData car);
    void onSelectAll(int mode);
}
