/*
 * Handles sign-in and the signed-in user: it builds the API client, sends the auth request, keeps
 * the session, login data, task icon and company history in prefs, and keeps the user record in
 * the database. Sign-in takes two steps: auth creates a client for the given URL and returns an
 * unsent call, and saveAuthResult then stores the session, calls App.initApi and saves the user on
 * the background poster before reporting success. isLoggedIn checks the stored session, and logout
 * clears both prefs and database. Most methods log exceptions and return a default.
 */
package aconnect.lw.domain;

import aconnect.lw.App;
import aconnect.lw.data.api.Api;
import aconnect.lw.data.api.CabApi;
import aconnect.lw.data.api.HttpClient;
import aconnect.lw.data.api.dto.CabDto;
import aconnect.lw.data.api.dto.LoginDto;
import aconnect.lw.data.db.Db;
import aconnect.lw.data.db.dao.UserDao;
import aconnect.lw.data.db.view.UserData;
import aconnect.lw.data.model.AuthResult;
import aconnect.lw.data.model.LoginData;
import aconnect.lw.data.model.Session;
import aconnect.lw.data.model.TaskIcon;
import aconnect.lw.ui.base.SingleLiveEvent;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.poster.BackgroundThreadPoster;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

public class UserRepository {

    /**
     * Loaded once from the DAO in the constructor; it reflects what saveAuthResult writes and what
     * logout clears.
     */
    public final LiveData<UserData> userData;

    public final SingleLiveEvent<Boolean> sessionIsClosed = new SingleLiveEvent<>();

    private final Prefs mPrefs;
    private final UserDao mUserDao;
    private final CabApi mCabApi;
    private final BackgroundThreadPoster mBackground;
    /**
     * Set both by initApi, from the stored session, and by auth, from an explicit URL; whichever
     * runs last decides where requests go.
     */
    private Api mApi;

    public UserRepository(Prefs prefs,
                          Db db,
                          CabApi cabApi,
                          BackgroundThreadPoster backgroundThreadPoster) {

        mPrefs = prefs;
        mUserDao = db.getUserDao();
        mCabApi = cabApi;
        mBackground = backgroundThreadPoster;

        userData = mUserDao.getUser();
    }

    public void initApi() {
        try {
            mApi = HttpClient.createService(mPrefs.getSession().getCabUrl()
                    + Const.API_PART_URL, Api.class);
        } catch (Exception ex) {
            LogUtils.sendError("UserRepository.iniApi()", ex);
        }
    }

    public Call<CabDto> getCabSettings(String serverName) {
        // Uses the separately injected cab API, so it works before any session or mApi exists.
        return mCabApi.getCabSettings(serverName);
    }

    public Call<LoginDto> auth(String apiUrl,
                               String companyName,
                               String userName,
                               String password,
                               String facilities) {

        // Replaces mApi on every call, so later requests through this repository use this URL
        // until initApi runs again.
        mApi = HttpClient.createService(apiUrl
                + Const.API_PART_URL, Api.class);
        String locale;
        // Only a device language of "ru" sends "1049"; every other language sends "1033".
        if (Locale.getDefault().getLanguage().equals("ru"))
            locale = "1049";
        else
            locale = "1033";

        return mApi.auth(companyName,
                userName,
                password,
                locale,
                facilities);
    }

    public boolean isLoggedIn() {
        try {
            // Both session id and cab URL must be non-empty; an exception while reading them
            // counts as logged out.
            return !mPrefs.getSession().getId().isEmpty()
                    && !mPrefs.getSession().getCabUrl().isEmpty();
        }
        catch (Exception ex) {
            LogUtils.sendError("UserRepository.isLoggedIn()", ex);
        }
        return false;
    }

    public List<String> getCompanyHistory() {
        try {
            return mPrefs.getCompanyHistory();
        }
        catch (Exception ex) {
            LogUtils.sendError("UserRepository.getCompanyHistory()", ex);
        }
        return new ArrayList<>();
    }

    public void addCompanyToHistory(String companyName){
        try {
            List<String> history = mPrefs.getCompanyHistory();
            // Duplicates are detected by exact, case-sensitive match, and a new name is appended
            // at the end of a copy, so the list returned by prefs is never modified in place.
            if (!history.contains(companyName)) {
                List<String> newHistory = new ArrayList<>(history);
                newHistory.add(companyName);
                mPrefs.setCompanyHistory(newHistory);
            }
        }
        catch (Exception ex) {
            LogUtils.sendError("UserRepository.addCompanyToHistory()", ex);
        }
    }

    public void logout() {
        try {
            mPrefs.clearSession();
            // Prefs are cleared at once, but the database clear runs later on the background
            // poster, so userData can briefly still show the old user.
            mBackground.post(mUserDao::clear);
        }
        catch (Exception ex) {
            LogUtils.sendError("UserRepository.logout()", ex);
        }
    }

    public void saveAuthResult(AuthResult authResult, ResultCallback<Boolean> callback){
        try {
            // The session is stored before App.initApi is called; initApi in this class reads the
            // cab URL from that stored session.
            mPrefs.setSession(new Session(authResult.sessionId, authResult.cabUrl));
            mPrefs.setTaskIcon(authResult.taskIcon);
            App.initApi();
            addCompanyToHistory(authResult.companyName);
            mBackground.post(() -> {
                mUserDao.saveAuthResult(authResult);
                // The callback only ever receives true, on the background thread after the
                // database write; if anything throws before posting, it is not called.
                callback.onResult(true);
            });
        }
        catch (Exception ex) {
            LogUtils.sendError("Repository.saveUser()", ex);
        }
    }

    public void saveLoginData(LoginData loginData) {
        try {
            mPrefs.setLoginData(loginData);
        } catch (Exception ex) {
            LogUtils.sendError("Repository.saveLoginData()", ex);
        }
    }

    public LoginData getLoginData() {
        try {
            return mPrefs.getLoginData();
        } catch (Exception ex) {
            LogUtils.sendError("Repository.getLoginData()", ex);
        }
        // Null means the login data could not be read.
        return null;
    }

    public boolean isSaveLoginData() {
        try {
            return mPrefs.isSaveLoginData();
        } catch (Exception ex) {
            // A failed read counts as saving enabled.
            return true;
        }
    }

    public TaskIcon getTaskIcon() {
        return mPrefs.getTaskIcon();
    }
}
