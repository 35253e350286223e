/*
 * Collects company, login and password and starts registration with the device's unique id. Text
 * watchers copy each edit into the view model while the fragment is resumed, and the view model in
 * turn drives the button's enabled state, the progress view, the company suggestions and clearing
 * of the credentials. Registration starts from the button or from the keyboard's done action on
 * the password field.
 */
package aconnect.lw.ui.screens.auth;

import aconnect.lw.R;
import aconnect.lw.ui.base.BaseFragment;
import aconnect.lw.utils.DeviceUtils;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.SimpleTextWatcher;

import android.text.Editable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;

/**
 * UI авторизации
 */
public class AuthFragment extends BaseFragment<AuthViewModel> {
    private AutoCompleteTextView mCompanyView;
    private TextInputEditText mLoginView;
    private TextInputEditText mPasswordView;
    private Button mAuthButton;
    private View mProgressBar;
    private CheckBox mSaveLoginData;

    /**
     * Each watcher ignores a null Editable and otherwise stores the whole current text, so the
     * view model holds the latest value of its field.
     */
    private final SimpleTextWatcher mCompanyListener = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                mViewModel.setCompany(s.toString());
            }
        }
    };

    private final SimpleTextWatcher mLoginListener = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                mViewModel.setLogin(s.toString());
            }
        }
    };

    private final SimpleTextWatcher mPasswordListener = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                mViewModel.setPassword(s.toString());
            }
        }
    };

    /**
     * Only the done action is consumed: it hides the keyboard and registers; returning false for
     * any other action leaves it to the default handling. Errors are logged rather than thrown.
     */
    private final TextView.OnEditorActionListener mPasswordActionListener = (v, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            try {
                hideKeyboard();
                mViewModel.register(DeviceUtils.getUniqueId(requireContext()));
            } catch (Exception e) {
                LogUtils.sendError("AuthFragment.mPasswordView.onDoneAction()", e);
            }
            return true;
        } else {
            return false;
        }
    };

    @Override
    protected AuthViewModel initViewModel() {
        return provideViewModel(AuthViewModel.class);
    }

    @Override
    protected void initNavController(@NonNull View view) {
        mNavController = Navigation.findNavController(view);
    }

    @Override
    protected void initView(@NonNull View view) {
        try {
            mCompanyView = view.findViewById(R.id.et_company);
            mLoginView = view.findViewById(R.id.et_login);
            mPasswordView = view.findViewById(R.id.et_password);
            mSaveLoginData = view.findViewById(R.id.auth_save_login_data);
            // The saved state is applied before the listener is set, so restoring the checkbox
            // does not call setSaveLoginData.
            mSaveLoginData.setChecked(mViewModel.isSaveLoginData());
            mSaveLoginData.setOnCheckedChangeListener((b, v) -> mViewModel.setSaveLoginData(v));

            // The text watchers are only added in onResume, so filling the fields here before the
            // fragment resumes does not write the values back to the view model.
            mCompanyView.setText(mViewModel.getCompany());
            mLoginView.setText(mViewModel.getLogin());
            mPasswordView.setText(mViewModel.getPassword());

            mAuthButton = view.findViewById(R.id.auth_button);
            mAuthButton.setOnClickListener(v -> {
                try {
                    // The unique id is read on each tap, and any failure is logged instead of
                    // escaping the click handler.
                    String uniqueId = DeviceUtils.getUniqueId(requireContext());
                    mViewModel.register(uniqueId);
                } catch (Exception e) {
                    LogUtils.sendError("AuthFragment.mAuthButton.onClick()", e);
                }
            });

            mProgressBar = view.findViewById(R.id.progress_view);
        } catch (Exception e) {
            LogUtils.sendError("AuthFragment.initView()", e);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        try {
            // The button is enabled exactly when the view model reports the input as valid.
            mViewModel.isValid().observe(getViewLifecycleOwner(), v -> mAuthButton.setEnabled(v));

            mViewModel.showProgress().observe(getViewLifecycleOwner(), v -> {
                if (v) {
                    mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    // GONE rather than INVISIBLE, so the hidden progress view takes no layout
                    // space.
                    mProgressBar.setVisibility(View.GONE);
                }
            });

            mViewModel.getCompanyHistory().observe(getViewLifecycleOwner(), data -> {
                try {
                    // A new adapter is built for every history emission, replacing the previous
                    // suggestion list.
                    ArrayAdapter adapter = new ArrayAdapter<String>(mCompanyView.getContext(), android.R.layout.simple_list_item_1, data);
                    mCompanyView.setAdapter(adapter);
                } catch (Exception e) {
                    LogUtils.sendError("AuthFragment.observeViewModel().getCompanyHistory().observe()", e);
                }
            });

            mViewModel.mClearLogin.observe(getViewLifecycleOwner(), v -> {
                // If this fires while the fragment is resumed, the watchers also push the empty
                // login and password to the view model.
                mLoginView.setText("");
                mPasswordView.setText("");
            });
        } catch (Exception e) {
            LogUtils.sendError("AuthFragment.observeViewModel()", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Listeners are attached here and removed in onPause, so edits reach the view model
            // only while the screen is in the foreground.
            mCompanyView.addTextChangedListener(mCompanyListener);
            mLoginView.addTextChangedListener(mLoginListener);
            mPasswordView.addTextChangedListener(mPasswordListener);
            mPasswordView.setOnEditorActionListener(mPasswordActionListener);
        } catch (Exception e) {
            LogUtils.sendError("AuthFragment.onResume()", e);
        }
    }

    @Override
    public void onPause() {
        try {
            // Listeners are removed before super.onPause, so text changes made from this point on
            // no longer reach the view model.
            mCompanyView.removeTextChangedListener(mCompanyListener);
            mLoginView.removeTextChangedListener(mLoginListener);
            mPasswordView.removeTextChangedListener(mPasswordListener);
            mPasswordView.setOnEditorActionListener(null);
        } catch (Exception e) {
            LogUtils.sendError("AuthFragment.onPause()", e);
        }

        super.onPause();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_auth;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }
}
