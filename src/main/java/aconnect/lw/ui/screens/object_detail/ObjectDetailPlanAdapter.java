/*
 * Feeds an ExpandableListView with routes as groups and each route's tasks as children. setData
 * replaces the route list and the TaskIcon used for status colours and asks the list to redraw;
 * setListener installs the callback that a tapped task row forwards to. Rows are inflated anew on
 * every call, and a failure while binding a row is logged and yields null.
 */
package aconnect.lw.ui.screens.object_detail;

import aconnect.lw.R;
import aconnect.lw.data.model.Route;
import aconnect.lw.data.model.Task;
import aconnect.lw.data.model.TaskIcon;
import aconnect.lw.utils.ColorUtils;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.StringUtils;
import aconnect.lw.utils.TimeUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class ObjectDetailPlanAdapter extends BaseExpandableListAdapter {

    /**
     * The adapter's own list: setData clears and refills it, so later changes to the caller's list
     * are not seen here.
     */
    private final List<Route> mRoutes = new ArrayList<>();
    /**
     * When null, every task status gets colour 0.
     */
    private TaskIcon mTaskIcon = null;
    private OnPlanClickListener mListener = null;

    interface OnPlanClickListener {
        void onClick(Task item);
    }

    @Override
    public int getGroupCount() {
        return mRoutes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mRoutes.get(groupPosition).tasks.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mRoutes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mRoutes.get(groupPosition).tasks.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids come from the hash of the route id and child ids from the task id;
        // hasStableIds declares them stable across data changes.
        return mRoutes.get(groupPosition).id.hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mRoutes.get(groupPosition).tasks.get(childPosition).id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_object_detail_route, parent, false);
            Route item = mRoutes.get(groupPosition);
            ((TextView) view.findViewById(R.id.route_name)).setText(item.name);
            ((TextView) view.findViewById(R.id.route_period)).setText(TimeUtils.shortTimePeriod(item.timeStart, item.timeEnd, true));
            ((TextView) view.findViewById(R.id.route_len)).setText(StringUtils.toDistance(item.length));
            ((TextView) view.findViewById(R.id.route_task)).setText(parent.getContext().getResources().getQuantityString(R.plurals.tasks, item.tasks.size(), item.tasks.size()));
            ((TextView) view.findViewById(R.id.route_driver)).setText(item.driverName);
            return view;
        } catch (Exception ex) {
            LogUtils.sendError("ObjectDetailPlanFragment.onCreate()", ex);
            return null;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            Context context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_object_detail_task, parent, false);
            Task item = mRoutes.get(groupPosition).tasks.get(childPosition);
            ((TextView) view.findViewById(R.id.task_pos)).setText(String.valueOf(item.position));
            ((TextView) view.findViewById(R.id.task_name)).setText(item.caption);
            ((TextView) view.findViewById(R.id.task_client)).setText(item.client);
            TextView statusView = view.findViewById(R.id.task_status);
            statusView.setText(context.getString(item.workStatus.getTextStatusResId()));
            int color = 0;
            if (mTaskIcon != null) {
                color = mTaskIcon.getStatusColor(item.workStatus);
            }
            // Background tint lists need API 21; older versions fall back to a plain background
            // colour, which replaces the background drawable instead of tinting it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                statusView.setBackgroundTintList(ColorStateList.valueOf(color));
            } else {
                statusView.setBackgroundColor(color);
            }
            // White text on dark status colours and black on light ones keeps the label readable
            // against the tint.
            if (ColorUtils.isDark(color)) {
                statusView.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                statusView.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
            ((TextView) view.findViewById(R.id.task_plan)).setText(TimeUtils.shortTimePeriod(item.planStart, item.planStart + item.planDuration, true));
            // && binds tighter than ||, so a fact period is shown when either the fact start or
            // the fact end is set, meaning non-zero and not Const.DIF_DATETIME; otherwise the fact
            // field is blank.
            boolean hasFact = item.factStart != 0 && item.factStart != Const.DIF_DATETIME || item.factEnd != 0 && item.factEnd != Const.DIF_DATETIME;
            String s = hasFact ? TimeUtils.shortTimePeriod(item.factStart, item.factEnd, true) : "";
            ((TextView) view.findViewById(R.id.task_fact)).setText(s);
            ((TextView) view.findViewById(R.id.task_address)).setText(item.address);
            // Clicks are handled on the row view itself, as isChildSelectable returns false; the
            // listener is read at click time, so after setListener(null) a tap does nothing.
            view.setOnClickListener(v -> {
                if (mListener != null) mListener.onClick(item);
            });
            return view;
        } catch (Exception ex) {
            LogUtils.sendError("ObjectDetailPlanFragment.onCreate()", ex);
            return null;
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    void setListener(OnPlanClickListener listener) {
        mListener = listener;
    }

    /**
     * Sets the status colour source, replaces all routes and notifies the list to redraw.
     */
    void setData(List<Route> items, TaskIcon taskIcon) {
        mTaskIcon = taskIcon;
        mRoutes.clear();
        mRoutes.addAll(items);
        notifyDataSetChanged();
    }

}
