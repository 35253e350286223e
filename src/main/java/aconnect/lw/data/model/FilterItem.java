/*
 * Immutable row of a filter list: type says which kind of row it is, selected holds its
 * three-state checkbox value and expanded its arrow state, and the two getters map those states to
 * drawable ids.
 */
package aconnect.lw.data.model;

import aconnect.lw.R;

public class FilterItem {

    public static final int TYPE_DIVIDER = 0;
    public static final int TYPE_SELECT_ALL = 1;
    public static final int TYPE_SUB_GROUP = 2;
    public static final int TYPE_CAR = 3;

    /**
     * Selection codes 11 to 13 do not overlap the row type codes 0 to 3.
     */
    public static final int SELECTED_BLANK = 11;
    public static final int SELECTED_INDETERMINATE = 12;
    public static final int SELECTED_FILL = 13;

    public final Object data;
    public final int type;
    public final int selected;
    public final boolean expanded;

    public FilterItem(Object data, int type, int selected, boolean expanded) {
        this.data = data;
        this.type = type;
        this.selected = selected;
        this.expanded = expanded;
    }

    /**
     * Short form for rows without data, such as a divider: data is null and expanded is false.
     */
    public FilterItem(int type, int selected) {
        this.data = null;
        this.type = type;
        this.selected = selected;
        this.expanded = false;
    }

    /**
     * Any selected value other than FILL or INDETERMINATE, for example 0, gives the blank box.
     */
    public int getSelectedIconRes() {
        if (selected == SELECTED_FILL) return R.drawable.ic_check_box_selected;
        else if (selected == SELECTED_INDETERMINATE) return R.drawable.ic_check_box_indeterminate;
        else return R.drawable.ic_check_box_blank;
    }

    public int getExpandedIconRes() {
        if (expanded) return R.drawable.ic_arrow_up;
        else return R.drawable.ic_arrow_down;
    }

}
