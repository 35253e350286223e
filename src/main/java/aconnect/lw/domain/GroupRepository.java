/*
 * Mirrors the server's groups into the group DAO and answers which group is current. groupData and
 * subGroupData are live DAO queries that update after each save. loadGroups reads the newest
 * stored timestamp on the caller's thread, requests changes since then, and on the background
 * poster stores them and passes the current group to the callback. initApi must run before
 * loadGroups. An HTTP error, an empty body or a transport failure only logs and never calls the
 * callback, so callers must not rely on getting an answer.
 */
package aconnect.lw.domain;

import aconnect.lw.data.api.Api;
import aconnect.lw.data.api.HttpClient;
import aconnect.lw.data.api.dto.GroupDto;
import aconnect.lw.data.db.Db;
import aconnect.lw.data.db.dao.GroupDao;
import aconnect.lw.data.db.entity.Group;
import aconnect.lw.data.db.entity.GroupOffice;
import aconnect.lw.data.db.entity.SubGroup;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.poster.BackgroundThreadPoster;

import androidx.lifecycle.LiveData;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupRepository {

	private final Prefs mPrefs;
	private final GroupDao mGroupDao;
	private final BackgroundThreadPoster mBackground;

	public final LiveData<List<Group>> groupData;
	public final LiveData<List<SubGroup>> subGroupData;

	private Api mApi;

	public GroupRepository(Prefs prefs, Db db, BackgroundThreadPoster background) {
		this.mPrefs = prefs;
		this.mGroupDao = db.getGroupDao();
		this.mBackground = background;

		groupData = mGroupDao.getGroupData();
		subGroupData = mGroupDao.getSubGroup();
	}

	/**
	 * Builds the Retrofit service from the session's cabinet URL plus Const.API_PART_URL. Errors
	 * are logged and leave mApi as it was.
	 */
	public void initApi() {
		try {
			mApi = HttpClient.createService(
					mPrefs.getSession().getCabUrl() + Const.API_PART_URL,
					Api.class);
		} catch (Exception e) {
			LogUtils.sendError("GroupRepository.iniApi()", e);
		}
	}

	public void loadGroups(ResultCallback<GroupOffice> callback) {
		try {
			Long ts = getGroupMaxTs();
			// A null max means no groups are stored yet, so 0 requests the full list.
			if(ts == null)
				ts = 0L;
			mApi.getGroup(mPrefs.getSession().getId(), ts).enqueue(new Callback<GroupDto>() {
				@Override
				public void onResponse(Call<GroupDto> call, Response<GroupDto> response) {
					if (response.isSuccessful()) {
						GroupDto groupDto = response.body();
						if (groupDto != null) {
							GroupRepository.this.saveGroups(groupDto.getGroups(), callback);
						}
					}
				}

				@Override
				public void onFailure(Call<GroupDto> call, Throwable t) {
					LogUtils.sendError("GroupRepository.loadGroups()", t);
				}
			});
		} catch (Exception e) {
			LogUtils.sendError("GroupRepository.loadGroups()", e);
		}
	}

	/**
	 * Runs the DAO query on the calling thread and may return null when nothing is stored;
	 * loadGroups turns that into 0.
	 */
	public Long getGroupMaxTs() {
		return mGroupDao.getMaxTs();
	}

	/**
	 * The insert and the current-group lookup happen in one DAO call, so the callback sees the
	 * group as it is after the new rows are written.
	 */
	private void saveGroups(List<GroupDto.MB2Group> groups, ResultCallback<GroupOffice> callback) {
		mBackground.post(() -> {
			// The callback gets null only when the insert throws, not a second time when the
			// callback itself throws.
			boolean answered = false;
			try {
				GroupOffice groupOffice = mGroupDao.insertGroupsAndGetCurrent(groups);
				answered = true;
				callback.onResult(groupOffice);
			} catch (Exception e) {
				LogUtils.sendError("GroupRepository.saveGroups()", e);
				if (!answered) callback.onResult(null);
			}
		});
	}


	/**
	 * The callback runs on the background poster thread and gets null when the lookup throws, once:
	 * an error the callback throws is only logged.
	 */
	public void getCurrentGroup(ResultCallback<GroupOffice> callback) {
		mBackground.post(() -> {
			boolean answered = false;
			try {
				GroupOffice groupOffice = mGroupDao.getGroupFromSettings();
				answered = true;
				callback.onResult(groupOffice);
			} catch (Exception e) {
				LogUtils.sendError("GroupRepository.getCurrentGroup()", e);
				if (!answered) callback.onResult(null);
			}
		});
			
	}
}
