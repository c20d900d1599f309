/*
 * Keeps the locally stored share robot list in step with the server. A reply to command 110 either
 * carries a UID list, which is remembered by sequence ID and sent out as a user info request, or
 * carries none, in which case every stored share robot is deleted. When the user info arrives
 * through getUserInfoByUid under a remembered sequence ID, remote and local entries are compared
 * and the database is updated.
 */
package com.selrilia.qlink.manager.net;

import android.content.Context;

import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.veldevel.lib.util.Log;
import com.veldevel.net.NetApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareRobotNetManager {
	private static final String TAG = "ShareRobotNetManager";
	private Context mContext;
	private NetApi mNetApi;
	/**
	 * Sequence IDs of pending user info requests. Each entry is removed when its reply is handled,
	 * so a repeated reply is ignored.
	 */
	private Map<Long, Object> mSeqMap;
	private FriendDBManager mFriendDBManager;

	public ShareRobotNetManager(Context context) {
		mSeqMap = new HashMap<Long, Object>();
		mNetApi = NetApi.getInstance();
		mContext = context;
		mFriendDBManager = FriendDBManager.getInstance(mContext);
	}

	public void handleRecv(int cmd, int result, Object object, long seqID) {
		switch (cmd) {
			case 110:
				getShareRobotUidResponse(result, object, seqID);
				break;
			default:
				break;
		}
	}

	public void getShareRobotUidRequest() {
	}

	public void getShareRobotUidResponse(int result, Object obj, long seqID) {
		Log.i(TAG, "getShareRobotUidResponse, result=" + result + ",seq=" + seqID);
		List<Integer> uidList = null;
		if (obj instanceof List<?>) {
			List<?> list = (List<?>) obj;
			uidList = (List<Integer>) list;
		}

		if (uidList != null) {
			Log.i(TAG, "getShareRobotUidResponse,size=" + uidList.size());
			mSeqMap.put(seqID, uidList);
			BroadcastManager.getUserInfoRequest(mContext, uidList, seqID);
		} else {
			boolean updateUI = false;
			List<UserInfo> userInfoList = mFriendDBManager.queryShareRobot();
			if (userInfoList != null) {
				for (UserInfo userInfo : userInfoList) {
					mFriendDBManager.deleteByUid(userInfo.getUid(), true);
					updateUI = true;
				}
			}

			if (updateUI) {
				BroadcastManager.sendAction(mContext, "com.selrilia.qlink.friend.update");
			}
		}
	}

	public void getUserInfoByUid(int result, List<UserInfo> list, long seqID) {
		Log.i(TAG, "getUserInfoByUid,result=" + result + ",seq=" + seqID + ",size=" + (list != null ? list.size() : 0));
		// Only replies to a sequence ID recorded by getShareRobotUidResponse are processed.
		if (list != null && mSeqMap.containsKey(seqID)) {
			mSeqMap.remove(seqID);
			boolean update = false;
			int size;
			List<UserInfo> localUserInfoList = mFriendDBManager.queryShareRobot();
			size = localUserInfoList != null ? localUserInfoList.size() : 0;
			Log.i(TAG, "getUserInfoByUid, local,size=" + size);

			int uid;
			int baseVersion;
			int remarkVersion;
			for (UserInfo userInfo : list) {
				if (userInfo == null) continue;

				uid = userInfo.getUid();
				baseVersion = userInfo.getBaseVersion();
				remarkVersion = userInfo.getRemarkVersion();
				if (localUserInfoList != null && !localUserInfoList.isEmpty()) {
					for (UserInfo local : localUserInfoList) {
						if (local == null) continue;

						// A remote user is paired with the first local entry of the same UID whose
						// state is still 0. Equal base and remark versions mark both 2, otherwise
						// both get 1. Remote entries not marked 2 are written, and locals still at
						// 0 had no remote match and are deleted. For example, with local 5 and 7
						// and remote 5 unchanged plus 9, 9 is written, 7 is deleted and 5 is left
						// alone.
						if (local.getCompareState() == 0 && uid == local.getUid()) {
							if (baseVersion == local.getBaseVersion() && remarkVersion == local.getRemarkVersion()) {
								userInfo.setCompareState(2);
								local.setCompareState(2);
							} else {
								userInfo.setCompareState(1);
								local.setCompareState(1);
							}

							break;
						}
					}
				}

				if (userInfo.getCompareState() != 2) {
					mFriendDBManager.update(userInfo, true);
					update = true;
				}
			}

			if (localUserInfoList != null && !localUserInfoList.isEmpty()) {
				for (UserInfo local : localUserInfoList) {
					if (local.getCompareState() == 0) {
						mFriendDBManager.deleteByUid(local.getUid(), true);
						update = true;
					}
				}
			}

			if (update) {
				BroadcastManager.sendAction(mContext, "com.selrilia.qlink.friend.update");
			}
		}
	}

	/**
	 * Lets callers check whether a sequence ID belongs to a request pending here.
	 */
	public boolean containsKey(long seqID) {
		return mSeqMap.containsKey(seqID);
	}

}
