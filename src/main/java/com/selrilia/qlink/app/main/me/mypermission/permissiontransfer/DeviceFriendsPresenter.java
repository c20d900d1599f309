/*
 * Loads a robot's friends for a list screen and lets the user hand the robot's administration to
 * one of them. doInit asks for the friend uids, and solveDeviceFriendId stores the reply in
 * mFriendIds and asks for the first page of infos. Each page reply reaches solveDeviceFriendInfo,
 * which appends to mFriends, re-sorts, and moves the view's current position on; loadMore asks for
 * the next page from there. A reply is handled only while its seq from getSeq is still pending
 * (containKey), and it is removed on arrival, so each request is answered at most once. Search
 * filters the loaded friends without asking the server.
 */
package com.selrilia.qlink.app.main.me.mypermission.permissiontransfer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.view.RemindDialog;
import com.veldevel.lib.util.AppUtil;
import com.veldevel.net.BaseInfo;
import com.veldevel.net.NetApi;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The friends of a robot ("deviceinfo"): only shown ("just_look"), or chosen to take over the
 * robot's administration. The server gives the friends' uids in cmd 29 and their infos, 15 at a
 * time, in cmd 34.
 */
public class DeviceFriendsPresenter extends BasePresenter {

    /**
     * Number of uids asked for in one info request; also the total above which the footer comes
     * back when search is cleared.
     */
    private static final int PAGE_SIZE = 15;

    private IDeviceFriendsView mView;
    /**
     * Uids in the order the server gave them. The view's current position indexes this list and
     * marks where the next page starts.
     */
    private List<Integer> mFriendIds = new ArrayList<>();
    /**
     * Infos loaded so far, re-sorted after every page; cleared together with mFriendIds when a new
     * uid reply arrives.
     */
    private List<UserInfo> mFriends = new ArrayList<>();

    public DeviceFriendsPresenter(Context context, IDeviceFriendsView view) {
        super(context);
        mView = view;
    }

    public void doInit(Intent intent) {
        UserInfo device = intent.getParcelableExtra("deviceinfo");
        // Without the extra the screen only shows the friends; the title depends on the mode.
        boolean justLook = intent.getBooleanExtra("just_look", true);
        mView.setMode(justLook);
        mView.getTitleTv().setText(mContext.getString(justLook ? R.string.contacts : R.string.mycenter_my_permissions));
        mView.getTitleTv().setVisibility(View.VISIBLE);
        // Without a device nothing is requested and the list stays empty.
        if (device == null) {
            return;
        }
        mView.setDeviceId(device.getUid());
        final int deviceId = device.getUid();
        // The seq must be registered before the request so that solveDeviceFriendId can recognise
        // the reply.
        final long seq = getSeq();
        mView.showDialog();
        // The return code only says whether the request went out; the uids arrive later in
        // solveDeviceFriendId. On a nonzero code the seq is dropped, so a late reply is ignored,
        // and the dialog is closed here because nothing else will close it.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                return NetApi.getInstance().onGetDeviceFriendUIDs(deviceId, seq);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer != 0) {
                            removeKey(seq);
                            mView.dismissDialog();
                            mView.show(ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));
    }

    /**
     * The uids of the robot's friends (cmd 29); their infos are asked for page by page.
     */
    public void solveDeviceFriendId(JniResponse response) {
        // The key is removed before the result is checked, so a failed reply is not handled twice
        // either.
        if (response == null || !containKey(response.getSeq())) {
            return;
        }
        removeKey(response.getSeq());
        if (response.getResult() != 0) {
            mView.dismissDialog();
            mView.show(ErrorMsgManager.getString(mContext, response.getResult()));
            return;
        }
        // Both lists are reset so that a repeated uid reply neither duplicates uids nor keeps
        // infos from the previous list.
        mFriendIds.clear();
        mFriends.clear();
        if (response.getObj() instanceof List) {
            for (Object uid : (List<?>) response.getObj()) {
                mFriendIds.add((Integer) uid);
            }
        }
        // Position 0 makes the first page start at the first uid.
        mView.setRecordSize(mFriendIds.size());
        mView.setCurrentPosition(0);
        // With no uids no info request follows, so the dialog has to close here.
        if (mFriendIds.isEmpty()) {
            mView.dismissDialog();
            return;
        }
        requestFriendInfos();
    }

    private void requestFriendInfos() {
        int from = mView.getCurrentPosition();
        // Takes at most PAGE_SIZE uids from the current position: with 40 uids and position 30 it
        // takes uids 30 to 39. The window is copied into a new list because subList is only a view
        // of mFriendIds, which a new uid reply clears while the background request may still read
        // it.
        final List<Integer> uids = new ArrayList<>(mFriendIds.subList(from, Math.min(from + PAGE_SIZE, mFriendIds.size())));
        final int deviceId = mView.getDeviceId();
        final long seq = getSeq();
        // As in doInit, a zero code means the page comes later in solveDeviceFriendInfo; a nonzero
        // code drops the seq and takes the failure path.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                return NetApi.getInstance().onGetDeviceFriendInfos(deviceId, uids, seq);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer != 0) {
                            removeKey(seq);
                            onLoadFailed(integer);
                        }
                    }
                }));
    }

    /**
     * Shared failure path. The current position is not moved, so the next loadMore asks for the
     * same page again.
     */
    private void onLoadFailed(int errorCode) {
        mView.dismissDialog();
        mView.getmAdapter().setIsLoading(false);
        mView.getmAdapter().setLoadStatus(false, true);
        mView.show(ErrorMsgManager.getString(mContext, errorCode));
    }

    /**
     * One page of friend infos (cmd 34): shown with those loaded before, by letter.
     */
    public void solveDeviceFriendInfo(JniResponse response) {
        if (response == null || !containKey(response.getSeq())) {
            return;
        }
        removeKey(response.getSeq());
        if (response.getResult() != 0) {
            onLoadFailed(response.getResult());
            return;
        }
        mView.dismissDialog();
        // loaded comes from the requested window, not from how many infos came back: 20 uids at
        // position 15 give 20, even if the server returned fewer entries.
        int from = mView.getCurrentPosition();
        int loaded = Math.min(from + PAGE_SIZE, mFriendIds.size());
        if (response.getObj() instanceof List) {
            for (Object object : (List<?>) response.getObj()) {
                mFriends.add(toUserInfo((BaseInfo) object));
            }
        }
        // Friends whose letter is "#" go after all others; the rest are ordered by letter,
        // ignoring case. The whole list is sorted again so that each new page merges into that
        // order.
        Collections.sort(mFriends, new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo u1, UserInfo u2) {
                boolean other1 = "#".equals(u1.getLetter());
                boolean other2 = "#".equals(u2.getLetter());
                return other1 != other2 ? (other1 ? 1 : -1) : u1.getLetter().compareToIgnoreCase(u2.getLetter());
            }
        });
        mView.setCurrentPosition(loaded);
        // During a search the shown list is the filtered result, so new friends go only into the
        // temp list, which whenToggleSearch restores once the search text is cleared.
        if (!mView.isSearchMode()) {
            mView.setDataList(new ArrayList<Object>(mFriends));
        } else {
            mView.getTempList().clear();
            mView.getTempList().addAll(mFriends);
        }
        mView.getmAdapter().setIsLoading(false);
        // More pages remain while loaded is below the uid count: 20 of 20 reports none left.
        mView.getmAdapter().setLoadStatus(true, loaded < mFriendIds.size());
    }

    /**
     * The alias becomes the nickname, and the logo url is parsed as a numeric avatar id. The
     * letter is set last because it is computed from the UserInfo built so far.
     */
    private UserInfo toUserInfo(BaseInfo baseInfo) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUid(baseInfo.getUid());
        userInfo.setAccount(baseInfo.getAccount());
        userInfo.setTel(baseInfo.getTel());
        userInfo.setNickname(baseInfo.getAlias());
        userInfo.setEmail(baseInfo.getMail());
        userInfo.setAvatarId(AppUtil.parseLong(baseInfo.getLogoUrl()));
        userInfo.setType(baseInfo.getType());
        userInfo.setLetter(FriendDBManager.getLetter(mContext, userInfo));
        return userInfo;
    }

    /**
     * The footer came into view: the next page, or "no more".
     */
    public void loadMore() {
        // Once the position reaches the uid count, every page has been requested, so the end is
        // reported without a network call.
        if (mView.getCurrentPosition() >= mFriendIds.size()) {
            mView.getmAdapter().setIsLoading(false);
            mView.getmAdapter().setLoadStatus(true, false);
            return;
        }
        requestFriendInfos();
    }

    /**
     * Filters the loaded friends by the search text (remark, nickname or account); an empty text
     * shows them all again.
     */
    public void whenToggleSearch() {
        // The key is trimmed and lower-cased, and contains lower-cases each field, so matching
        // ignores case.
        String key = mView.getSearchEt().getText().toString().trim().toLowerCase();
        if (TextUtils.isEmpty(key)) {
            // Leaving search rebuilds the shown list from the temp list; the footer is shown only
            // if there are more uids in total than one page holds.
            if (mView.isSearchMode()) {
                mView.setSearchMode(false);
                mView.setDataList(new ArrayList<>(mView.getTempList()));
                mView.getmAdapter().setShowFooter(mView.getRecordSize() > PAGE_SIZE);
                mView.notifyData();
            }
            return;
        }
        List<Object> result = new ArrayList<>();
        // Only friends already loaded, that is those in the temp list, can match.
        for (Object object : mView.getTempList()) {
            UserInfo userInfo = (UserInfo) object;
            if (contains(userInfo.getRemark(), key) || contains(userInfo.getNickname(), key) || contains(userInfo.getAccount(), key)) {
                result.add(userInfo);
            }
        }
        mView.setSearchMode(true);
        mView.changeDataList(result);
        mView.notifySearchData();
    }

    /**
     * A null field never matches.
     */
    private boolean contains(String text, String key) {
        return text != null && text.toLowerCase().contains(key);
    }

    /**
     * Asks whether the robot's administration goes to this friend, and hands it over.
     */
    public void onItemclick(final UserInfo userInfo) {
        final RemindDialog dialog = new RemindDialog(mContext);
        // The remark is used when set, otherwise the nickname.
        String name = TextUtils.isEmpty(userInfo.getRemark()) ? userInfo.getNickname() : userInfo.getRemark();
        dialog.setDialogMessage(mContext.getString(R.string.transfer_permission_confirm, name));
        dialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                transferPermission(userInfo.getUid());
            }
        });
        dialog.show();
    }

    /**
     * No seq is involved here: the return code of onTransferDeviceAdmin is itself the outcome. On
     * success the action is broadcast for receivers elsewhere in the app.
     */
    private void transferPermission(final int uid) {
        final int deviceId = mView.getDeviceId();
        mView.showDialog();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                return NetApi.getInstance().onTransferDeviceAdmin(deviceId, uid);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        mView.dismissDialog();
                        if (integer != 0) {
                            mView.show(ErrorMsgManager.getString(mContext, integer));
                            return;
                        }
                        mView.show(mContext.getString(R.string.transfer_permission_success));
                        BroadcastManager.sendAction(mContext, "com.qihan.cn.qlink_transfer_permission_success");
                    }
                }));
    }
}
