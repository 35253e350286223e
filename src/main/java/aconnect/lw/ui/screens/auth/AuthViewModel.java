/*
 * Holds the company, login and password typed on the sign-in screen, publishes whether all three
 * are non-blank, and runs a two-step network sign-in. register asks the user repository for the
 * company's cabinet settings, and a non-empty cabUrl from that reply drives auth, whose reply is
 * scanned for a user id and a session id and then saved through the repository. Only after that
 * save succeeds are credentials optionally stored, groups loaded, data loading started and
 * navigation issued. The progress flag is raised when register sends its request and cleared when
 * a request fails or the login reply arrives. The fields are written to and read back from the
 * SavedStateHandle through saveState and restoreState.
 */
package aconnect.lw.ui.screens.auth;

import aconnect.lw.App;
import aconnect.lw.R;
import aconnect.lw.data.api.dto.CabDto;
import aconnect.lw.data.api.dto.LoginDto;
import aconnect.lw.data.api.dto.RowDto;
import aconnect.lw.data.model.AuthResult;
import aconnect.lw.data.model.CompanyXDat;
import aconnect.lw.data.model.LoginData;
import aconnect.lw.data.model.TaskIcon;
import aconnect.lw.ui.base.BaseViewModel;
import aconnect.lw.ui.base.SingleLiveEvent;
import aconnect.lw.ui.base.ToCommand;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.StringUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthViewModel extends BaseViewModel {

    // Login Data
    private String mCompany = "";
    /**
     * Like mCompany, these start as empty strings so validate() and register() can call trim() on
     * them before any setter has run.
     */
    private String mLogin = "";
    private String mPassword = "";
    // Login Data valid
    private final MutableLiveData<Boolean> mValid = new MutableLiveData<>(false);
    // Progress
    private final MutableLiveData<Boolean> mShowProgress = new MutableLiveData<>(false);
    // Save and restore data
    private final String COMPANY_KEY = "company";
    /**
     * Keys under which saveState writes each field and restoreState reads it back, so each pair of
     * calls must use the same key.
     */
    private final String LOGIN_KEY = "login";
    private final String PASSWORD_KEY = "password";
    private final String SAVE_KEY = "save";
    // History
    private final MutableLiveData<List<String>> mCompanyHistory = new MutableLiveData<>();
    /**
     * Read from the repository in the constructor and changed by setSaveLoginData; when true,
     * setCompany compares input against the stored company and a successful sign-in writes the
     * credentials back.
     */
    private boolean mIsSaveLoginData;
    // Calls
    private Call<CabDto> mCabSettingsCall = null;
    /**
     * The latest request of each kind is kept so onCleared can cancel it; each new register or
     * auth overwrites the earlier reference.
     */
    private Call<LoginDto> mLoginCall = null;
    // Clear commands
    final SingleLiveEvent<Boolean> mClearLogin = new SingleLiveEvent<>();

    /**
     * Publishes the stored company history and reads the save flag; only when that flag is set and
     * stored login data exists are the three fields prefilled and validated, so the valid state
     * matches the prefilled form.
     */
    public AuthViewModel(@NonNull SavedStateHandle handleState) {
        super(handleState);

        // Set exists company history
        mCompanyHistory.postValue(App.userRepository().getCompanyHistory());

        // Get save data checkbox value
        mIsSaveLoginData = App.userRepository().isSaveLoginData();

        // Fill login data if it's saved before
        if (mIsSaveLoginData) {
            LoginData loginData = App.userRepository().getLoginData();
            if (loginData != null) {
                mCompany = loginData.company;
                mLogin = loginData.login;
                mPassword = loginData.password;
                // Validate login data
                validate();
            }
        }

    }

    // SETTERS -----------------------

    void setCompany(String company) {
        try {
            mCompany = company;
            // If it's other company - hide all old company data
            if (mIsSaveLoginData) {
                // When saved credentials exist and the typed company differs from the stored one,
                // a one-shot clear event is posted, e.g. stored "ab" and typed "a" fires it, while
                // typing "ab" again does not; a null company makes equals throw, and the catch
                // only logs it.
                LoginData loginData = App.userRepository().getLoginData();
                if (loginData != null && !company.equals(loginData.company)) {
                    mClearLogin.postValue(true);
                }
            }
            // Validate login data
            validate();
        } catch (Exception ex) {
            LogUtils.sendError("AuthViewModel.setCompany()", ex);
        }
    }

    /**
     * Each setter stores the raw value and revalidates; trimming happens only in validate and
     * register, never in the stored field.
     */
    void setLogin(String login) {
        try {
            mLogin = login;
            // Validate login data
            validate();
        } catch (Exception ex) {
            LogUtils.sendError("AuthViewModel.setLogin()", ex);
        }
    }

    void setPassword(String password) {
        try {
            mPassword = password;
            // Validate login data
            validate();
        } catch (Exception ex) {
            LogUtils.sendError("AuthViewModel.setPassword()", ex);
        }
    }

    // GETTERS -------------------------

    String getCompany() {
        return mCompany;
    }

    String getLogin() {
        return mLogin;
    }

    String getPassword() {
        return mPassword;
    }

    boolean isSaveLoginData() {
        return mIsSaveLoginData;
    }

    /**
     * Changes only the in-memory flag; it is not written to the repository here and only decides
     * whether the next successful sign-in saves the credentials.
     */
    void setSaveLoginData(boolean isSave) {
        mIsSaveLoginData = isSave;
    }

    // LIVE DATA -------------------



    LiveData<Boolean> isValid() {
        return mValid;
    }

    LiveData<Boolean> showProgress() {
        return mShowProgress;
    }

    LiveData<List<String>> getCompanyHistory() {
        return mCompanyHistory;
    }

    // LOGIC ---------------

    void register(final String devKey) {
        try {
            // A blank company makes the call do nothing, with no progress and no error; otherwise
            // the trimmed company is sent and the reply goes to prepareCompanyResponse.
            if (!mCompany.trim().isEmpty()) {
                mShowProgress.postValue(true);
                mCabSettingsCall = App.userRepository().getCabSettings(mCompany.trim());
                // enqueue returns at once and the callbacks run later, so progress stays on until
                // the login reply arrives or a request fails.
                mCabSettingsCall.enqueue(new Callback<CabDto>() {
                    @Override
                    public void onResponse(Call<CabDto> call, Response<CabDto> response) {
                        prepareCompanyResponse(devKey, response);
                    }

                    @Override
                    public void onFailure(Call<CabDto> call, Throwable ex) {
                        // A transport failure hides progress and shows the exception message as
                        // the error.
                        mShowProgress.postValue(false);
                        setError(ex.getMessage());
                    }
                });
            }
        } catch (Exception ex) {
            mShowProgress.postValue(false);
            setError(ex.getMessage());
            LogUtils.sendError("AuthViewModel.register()", ex);
        }
    }

    /**
     * Counts as success only for an HTTP success whose body has a non-empty cabUrl; that URL,
     * normalised by StringUtils.prepareServerUrl, together with the device key and the body's OSM
     * map key, feeds auth. Any other reply hides progress and shows the generic auth error.
     */
    private void prepareCompanyResponse(final String devKey, final Response<CabDto> response) {
        try {
            boolean isSuccess = false;
            if (response.isSuccessful()) {
                CabDto cabDto = response.body();
                if (cabDto != null && cabDto.cabUrl != null && !cabDto.cabUrl.isEmpty()) {
                    isSuccess = true;
                    auth(StringUtils.prepareServerUrl(cabDto.cabUrl), devKey, cabDto.osmMapKey);
                }
            }

            if (!isSuccess) {
                mShowProgress.postValue(false);
                setErrorRes(R.string.error_auth);
            }

        } catch (Exception ex) {
            setError(ex.getMessage());
            LogUtils.sendError("AuthViewModel.register().onResponse", ex);
        }
    }

    private void auth(final String url, final String devKey, final String osmMapKey) {
        try {
            // Company, login and password go out as stored, without the trimming that register
            // applied to the company for the first request.
            mLoginCall = App.userRepository().auth(url, mCompany, mLogin, mPassword, devKey);
            mLoginCall.enqueue(new Callback<LoginDto>() {
                @Override
                public void onResponse(Call<LoginDto> call, Response<LoginDto> response) {
                    // Progress is hidden as soon as the reply arrives, before parsing, so the
                    // later repository save and group load run with no progress shown.
                    mShowProgress.postValue(false);
                    prepareUserResponse(url, osmMapKey, response);
                }

                @Override
                public void onFailure(Call<LoginDto> call, Throwable ex) {
                    mShowProgress.postValue(false);
                    setError(ex.getMessage());
                }
            });
        } catch (Exception ex) {
            mShowProgress.postValue(false);
            setError(ex.getMessage());
            LogUtils.sendError("AuthViewModel.auth()", ex);
        }
    }

    /**
     * Accepts the reply only if res equals "ok" ignoring case and row5 yields both usr_id and
     * ses_id; first name, last name, com_id and company are optional and keep their defaults when
     * absent.
     */
    private void prepareUserResponse(final String url, final String osmMapKey, final Response<LoginDto> response) {
        try {

            boolean isSuccess = false;
            if (response.isSuccessful()) {
                LoginDto loginDto = response.body();
                if (loginDto != null && loginDto.res.equalsIgnoreCase("ok")) {
                    String userId = "";
                    String fName = "";
                    String lName = "";
                    String sesId = "";
                    int com_id = 0;
                    String yandexMapKey = "";
                    String googleMapKey = "";
                    TaskIcon taskIcon = null;
                    // Rows are matched by param name ignoring case; a row with a null value is
                    // skipped, and a repeated param overwrites the earlier one, so the last
                    // occurrence wins.
                    for (RowDto row : loginDto.row5) {
                        if (row.param.equalsIgnoreCase("usr_id") && row.value != null) {
                            userId = row.value;
                        } else if (row.param.equalsIgnoreCase("ses_id") && row.value != null) {
                            sesId = row.value;
                        } else if (row.param.equalsIgnoreCase("first_name") && row.value != null) {
                            fName = row.value;
                        } else if (row.param.equalsIgnoreCase("last_name") && row.value != null) {
                            lName = row.value;
                        } else if (row.param.equalsIgnoreCase("com_id") && row.value != null) {
                            // A non-numeric com_id is logged and leaves com_id at 0 without
                            // failing the sign-in.
                            try {
                                com_id = Integer.parseInt(row.value);
                            } catch (Exception ex) {
                                LogUtils.sendError("AuthViewModel.prepareUserResponse().parseCompany()", ex);
                            }
                        } else if (row.param.equalsIgnoreCase("company") && row.value != null) {
                            // The company value is parsed into CompanyXDat; a null result or a
                            // parse exception leaves both map keys empty and taskIcon null.
                            try {
                                // Parse XDat (params for work by company)
                                CompanyXDat companyXDat = StringUtils.parseXDat(row.value, CompanyXDat.class);
                                if (companyXDat != null) {
                                    yandexMapKey = companyXDat.yandexMapKey;
                                    googleMapKey = companyXDat.googleMapKey;
                                    taskIcon = companyXDat.taskIcon;
                                }
                            } catch (Exception ex) {
                                LogUtils.sendError("AuthViewModel.prepareUserResponse().parseParams()", ex);
                            }
                        }
                    }

                    // Both ids are required, e.g. a reply with usr_id but no ses_id leaves
                    // isSuccess false and shows the auth error below.
                    if (!userId.isEmpty() && !sesId.isEmpty()) {
                        // The display name joins first and last name and trims the result, so a
                        // missing last name gives "Ann" rather than "Ann ".
                        isSuccess = true;

                        // Save auth result data
                        App.userRepository().saveAuthResult(new AuthResult(userId,
                                (fName + " " + lName).trim(),
                                mLogin, sesId, url, com_id, mCompany, yandexMapKey, googleMapKey,
                                osmMapKey,
                                taskIcon), succsess -> {

                            // The save callback decides the rest: only on success are credentials
                            // stored when the flag is set and groups loaded, and data loading and
                            // navigation to the objects screen run inside the groups callback, so
                            // they wait for groups.
                            if (succsess) {
                                // Save login data
                                if (mIsSaveLoginData) {
                                    App.userRepository().saveLoginData(new LoginData(mLogin, mPassword, mCompany));
                                }
                                // Load groups data
                                App.groupRepository().loadGroups(groupList -> {
                                    // Start loading data
                                    App.startLoadData(false);
                                    // Go to objects screen
                                    navigate(new ToCommand(R.id.nav_action_objects_single));
                                });
                            } else {
                                setErrorRes(R.string.error_auth);
                            }

                        });
                    }
                }
            }

            // isSuccess is set before the asynchronous save completes, so a failed save reports
            // its error from the callback above rather than here.
            if (!isSuccess) {
                setErrorRes(R.string.error_auth);
            }

        } catch (Exception ex) {
            setErrorRes(R.string.error_auth);
            LogUtils.sendError("AuthViewModel.prepareUserResponse()", ex);
        }
    }

    /**
     * Valid only when all three fields are non-blank after trimming, e.g. a password of spaces
     * keeps it false; postValue can be called from any thread and delivers on the main thread.
     */
    private void validate() {
        mValid.postValue(!mCompany.trim().isEmpty() && !mLogin.trim().isEmpty() && !mPassword.trim().isEmpty());
    }

    /**
     * Cancels the most recently started settings and login requests when the model is cleared.
     */
    @Override
    protected void onCleared() {
        super.onCleared();

        // Cancel api calls
        try {
            if (mCabSettingsCall != null) {
                mCabSettingsCall.cancel();
            }
            if (mLoginCall != null) {
                mLoginCall.cancel();
            }
        } catch (Exception ex) {
            LogUtils.sendError("AuthViewModel.onCleared()", ex);
        }
    }

    /**
     * Writes all four values, the password included, into the SavedStateHandle.
     */
    @Override
    protected void saveState() {
        try {
            mHandleState.set(COMPANY_KEY, mCompany);
            mHandleState.set(LOGIN_KEY, mLogin);
            mHandleState.set(PASSWORD_KEY, mPassword);
            mHandleState.set(SAVE_KEY, mIsSaveLoginData);
        } catch (Exception ex) {
            LogUtils.sendError("AuthViewModel.saveState()", ex);
        }
    }

    /**
     * Only keys present in the handle replace the fields, so a missing key keeps whatever the
     * constructor loaded from the repository.
     */
    @Override
    protected void restoreState() {
        try {
            String company = mHandleState.get(COMPANY_KEY);
            if (company != null) {
                mCompany = company;
            }
            String login = mHandleState.get(LOGIN_KEY);
            if (login != null) {
                mLogin = login;
            }
            String password = mHandleState.get(PASSWORD_KEY);
            if (password != null) {
                mPassword = password;
            }
            Boolean isSave = mHandleState.get(SAVE_KEY);
            if (isSave != null) {
                mIsSaveLoginData = isSave;
            }
        } catch (Exception ex) {
            LogUtils.sendError("AuthViewModel.restoreState()", ex);
        }
    }
}
