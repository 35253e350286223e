/*
 * ViewPager2 asks createFragment for positions 0 to getItemCount() minus 1, and
 * FragmentStateAdapter keeps each page's state, so every call returns a new fragment.
 */
package aconnect.lw.ui.screens.object_detail;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Pages of the object detail's bottom sheet, in the order of the tab titles: 0 Params, 1 History,
 * 2 Plan.
 */
public class ObjectDetailPagerAdapter extends FragmentStateAdapter {
    /**
     * Must equal the number of tab titles, since each title needs a page.
     */
    private static final int PAGE_COUNT = 3;

    public ObjectDetailPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Position 0, and any unexpected value, falls to the params page.
        switch (position) {
            case 1:
                return new ObjectDetailHistoryFragment();
            case 2:
                return new ObjectDetailPlanFragment();
            default:
                return new ObjectDetailParamFragment();
        }
    }

    @Override
    public int getItemCount() {
        return PAGE_COUNT;
    }
}
