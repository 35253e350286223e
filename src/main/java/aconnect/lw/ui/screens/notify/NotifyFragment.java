/*
 * Shows one message in full, with its sender, formatted time and text, and a toolbar tap that pops
 * back. onCreate reads the message id from the fragment arguments and hands it to NotifyViewModel,
 * which picks the matching message out of the repository list. The observer then fills the three
 * text views. The navigation drawer is disabled on this screen.
 */
package aconnect.lw.ui.screens.notify;

import aconnect.lw.R;
import aconnect.lw.ui.base.BaseFragment;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.TimeUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

public class NotifyFragment extends BaseFragment<NotifyViewModel> {

    private TextView nameView;
    private TextView timeView;
    private TextView messageView;

    @Override
    protected NotifyViewModel initViewModel() {
        return provideViewModel(NotifyViewModel.class);
    }

    @Override
    protected void initNavController(@NonNull View rootView) {
        mNavController = Navigation.findNavController(rootView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Missing arguments or a missing key give id 0; the view model then posts nothing
            // unless some message has id 0, so the views keep their layout defaults.
            final long messageId = getArguments() != null ? getArguments().getLong(Const.ARG_MESSAGE_ID, 0) : 0;
            // Runs on every onCreate, including after recreation, when the same arguments are read
            // again.
            mViewModel.setMessageId(messageId);
        } catch (Exception e) {
            LogUtils.sendError("NotifyFragment.onCreate()", e);
        }
    }

    @Override
    protected void initView(@NonNull View rootView) {
        try {
            nameView = rootView.findViewById(R.id.notify_name_view);
            timeView = rootView.findViewById(R.id.notify_time_view);
            messageView = rootView.findViewById(R.id.notify_message_view);

            rootView.findViewById(R.id.notify_toolbar).setOnClickListener(v -> {
                // Pops this screen off the back stack, returning to whichever destination opened
                // it.
                mNavController.popBackStack();
            });
        } catch (Exception e) {
            LogUtils.sendError("NotifyFragment.initView()", e);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        try {
            mViewModel.message.observe(getViewLifecycleOwner(), item -> {
                // A null message is skipped, leaving the previous text in place.
                if (item != null) {
                    // Only the sender is shown here, while the list row shows sender and
                    // recipient.
                    nameView.setText(item.sender);
                    timeView.setText(TimeUtils.toText(item.time));
                    messageView.setText(item.text);
                }
            });

        } catch (Exception e) {
            LogUtils.sendError("NotifyFragment.observeViewModel()", e);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_notify;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }
}
