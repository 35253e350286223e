/*
 * Screen that lists messages for one selected day, with buttons to step to the previous or next
 * day and a toolbar that opens the navigation drawer. initView wires the views and clicks to the
 * view model. observeViewModel mirrors its loading flag, date, messages and next-button state into
 * the progress view, the date label, the list or empty placeholder, and the next button. Row taps
 * reach the view model only while the fragment is resumed, because the adapter listener is set in
 * onResume and removed in onPause.
 */
package aconnect.lw.ui.screens.notifies;

import aconnect.lw.R;
import aconnect.lw.ui.base.BaseFragment;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.TimeUtils;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

public class NotifiesFragment extends BaseFragment<NotifiesViewModel> {

    /**
     * Set in initView and read by the observers registered in observeViewModel.
     */
    private View mEmptyView;
    private RecyclerView mItemsView;
    private NotifiesAdapter mAdapter;
    private TextView mDateView;
    private View mProgressView;
    private View mNextButton;

    @Override
    protected NotifiesViewModel initViewModel() {
        return provideViewModel(NotifiesViewModel.class);
    }

    @Override
    protected void initNavController(@NonNull View rootView) {
        mNavController = Navigation.findNavController(rootView);
    }

    @Override
    protected void initView(@NonNull View rootView) {
        try {
            mEmptyView = rootView.findViewById(R.id.notifies_empty);
            mItemsView = rootView.findViewById(R.id.notifies_items);
            mDateView = rootView.findViewById(R.id.notifies_date_view);
            mProgressView = rootView.findViewById(R.id.notifies_progress);
            mNextButton = rootView.findViewById(R.id.notifies_next_date);
            // One adapter per view; the observers and onResume/onPause all use this same instance.
            mAdapter = new NotifiesAdapter();
            mItemsView.setAdapter(mAdapter);

            rootView.findViewById(R.id.notifies_toolbar).setOnClickListener(v -> {
                // getRootActivity is checked for null first, so the tap does nothing when there is
                // no root activity.
                if (getRootActivity() != null) {
                    getRootActivity().openDrawers();
                }
            });

            // Day stepping is delegated to the view model; the new date and messages come back
            // through the observers below.
            rootView.findViewById(R.id.notifies_prev_date).setOnClickListener(v -> mViewModel.prevDate());
            mNextButton.setOnClickListener(v -> mViewModel.nextDate());
        } catch (Exception e) {
            LogUtils.sendError("NotifiesFragment.initView()", e);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        try {
            // Tied to the view lifecycle, so LiveData removes these observers when the view is
            // destroyed.
            mViewModel.load.observe(getViewLifecycleOwner(), value -> {
                // A null value counts as not loading.
                if (value != null && value) {
                    mProgressView.setVisibility(View.VISIBLE);
                } else {
                    mProgressView.setVisibility(View.GONE);
                }
            });

            mViewModel.date.observe(getViewLifecycleOwner(), value -> {
                try {
                    // value is epoch milliseconds for Date; if unboxing a null value or formatting
                    // throws, the label is blanked instead.
                    mDateView.setText(TimeUtils.toShortDate(new Date(value)));
                } catch (Exception ignore) {
                    mDateView.setText("");
                }
            });

            mViewModel.messages.observe(getViewLifecycleOwner(), value -> {
                // The adapter gets the list first; a null or empty list then hides the
                // RecyclerView and shows the empty placeholder.
                mAdapter.setItems(value);

                if (value != null && !value.isEmpty()) {
                    mItemsView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    mItemsView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            });

            mViewModel.showNextButton.observe(getViewLifecycleOwner(), value -> {
                if (value != null && value) {
                    mNextButton.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the button's space in the layout.
                    mNextButton.setVisibility(View.INVISIBLE);
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("NotifiesFragment.observeViewModel()", e);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_notifies;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Set here and cleared in onPause, so row taps cannot start navigation while the
            // fragment is not resumed.
            mAdapter.setListener(((item, position) -> mViewModel.openNotify(item)));
        } catch (Exception e) {
            LogUtils.sendError("NotifiesFragment.onResume()", e);
        }
    }

    @Override
    public void onPause() {
        try {
            // Cleared before super.onPause; rows read the listener at tap time, so they ignore
            // taps from now on.
            mAdapter.setListener(null);
        } catch (Exception e) {
            LogUtils.sendError("NotifiesFragment.onPause()", e);
        }
        super.onPause();
    }
}
