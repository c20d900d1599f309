/*
 * Drives the play, pause and status controls of a horn task screen through the ITaskLibraryView
 * interface. The getTrumpetTaskPlayStatus, toPlayTrumpetTask and toPauseTrumpetTask methods each
 * send one request on a new background thread, and only report a nonzero return code to the view,
 * on the main thread. The device's answer comes back later as a SettingParams passed to
 * handleResult, which picks a handler by its type code. Each handler calls onSuccess on the view,
 * then updates the play button image; the status handler also stores the play state and play id in
 * the view. Play and pause read that id back from the view.
 */
package com.selrilia.qlink.app.main.life.trumpet;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.life.LifeConstant;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.life.trumpet.task.TaskFragment;
import com.selrilia.qlink.app.main.life.trumpet.task.TaskPresenter;
import com.selrilia.qlink.app.main.life.trumpet.util.HornTaskPlayBean;
import com.selrilia.qlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.selrilia.qlink.app.main.life.trumpet.view.ITaskLibraryView;
import com.selrilia.qlink.app.main.me.mps.entity.Page;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.veldevel.net.SettingParams;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskLibraryPresenter extends BasePresenter {
    /**
     * Used for the network check and to turn error codes into messages.
     */
    private Context mContext;
    private ITaskLibraryView mITaskLibraryView;

    public TaskLibraryPresenter(Context context, ITaskLibraryView iTaskLibraryView) {
        super(context);
        this.mContext = context;
        this.mITaskLibraryView = iTaskLibraryView;

    }

    /**
     * Receives the answers to the requests above. The argument must be a SettingParams or null,
     * because the cast throws ClassCastException for any other type. A null argument and any type
     * code not listed are ignored.
     */
    public void handleResult(Object o) {
        SettingParams settingParams = (SettingParams) o;
        if (settingParams == null) {
            return;
        }
        switch (settingParams.getType()) {
            case 1050708:
                handleTrumpetTaskStatusResult(settingParams);
                break;

            case 1050706:
                handlePlayTrumpetTaskResult(settingParams);
                break;

            case 1050707:
                handlePauseTrumpetTaskResult(settingParams);
                break;

        }
    }

    /**
     * When LifeUtil reports no network, nothing is sent and the view gets neither onSuccess nor
     * onFailed. A return of 0 counts as success. Any other code is turned into text by
     * ErrorMsgManager and passed to onFailed. The status itself arrives later through
     * handleResult.
     */
    public void getTrumpetTaskPlayStatus() {
        if (!LifeUtil.getNetworkStatus(mContext))
            return;
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return SmallHornOperationUtil.getPlayStateHornTask(LifeConstant.CURRENT_UID);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer errorCode) throws Exception {
                        if (errorCode != 0) {
                            mITaskLibraryView.onFailed(ErrorMsgManager.getString(mContext, errorCode));
                        }
                    }
                }));
        // This log runs right after subscribing, before the background query has finished.
        Log.i("BasePresenter", "getTrumpetTaskPlayStatus: query play status");
    }

    /**
     * onSuccess is called at once on the calling thread. The parse and all view updates are posted
     * to the main thread, so they can touch the ImageView even when the answer arrives on another
     * thread.
     */
    public void handleTrumpetTaskStatusResult(final SettingParams settingParams) {
        mITaskLibraryView.onSuccess();
        Single.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                HornTaskPlayBean hornTaskPlayBean = SmallHornOperationUtil.parsePlayStateHornTask(settingParams);
                int state = hornTaskPlayBean.getState();
                int id = hornTaskPlayBean.getId();
                int imgID = R.mipmap.horn_play_pause;
                // State 1 shows the playing icon. Every other state, including 0, keeps the pause
                // icon.
                if (state == 1) {
                    imgID = R.mipmap.horn_player_playing;
                }
                mITaskLibraryView.setPlayStatus(state);
                mITaskLibraryView.setPlayID(id);
                ImageView imageView = mITaskLibraryView.getPlayImg();
                // The view may not have an image yet. In that case state and id are still stored.
                if (imageView != null) {
                    imageView.setImageResource(imgID);
                }
            }
        });
    }


    /**
     * Sends play for the id held by the view. Because getPlayID is inside map, it is read on the
     * background thread when the request runs, not when this method is called.
     */
    public void toPlayTrumpetTask() {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return SmallHornOperationUtil.playHornTask(LifeConstant.CURRENT_UID, mITaskLibraryView.getPlayID());
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer errorCode) throws Exception {
                        if (errorCode != 0) {
                            mITaskLibraryView.onFailed(ErrorMsgManager.getString(mContext, errorCode));
                        }
                    }
                }));
    }

    /**
     * Posts the JSON handling to the main thread, as the status handler does, and reads the
     * integer "result" field of the params. A missing field counts as 0.
     */
    public void handlePlayTrumpetTaskResult(final SettingParams settingParams) {
        mITaskLibraryView.onSuccess();
        Single.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                int cmdId = settingParams.getType();
                String result = settingParams.getParams();
                if (cmdId == 1050706) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int resultStatus = jsonObject.optInt("result", 0);
                        // Result 1 shows the playing icon. Any other result puts back the pause
                        // icon and passes the result, code 19005 and the view's toast target to
                        // showToastFromNoUIThread.
                        if (resultStatus == 1) {
                            mITaskLibraryView.getPlayImg().setImageResource(R.mipmap.horn_player_playing);
                        } else {
                            mITaskLibraryView.getPlayImg().setImageResource(R.mipmap.horn_play_pause);
                            SmallHornOperationUtil.showToastFromNoUIThread(mContext, resultStatus, 19005, mITaskLibraryView.showToast());
                        }
                    } catch (JSONException e) {
                        // Malformed JSON only prints the stack trace, and the icon keeps its
                        // previous image.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void toPauseTrumpetTask() {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // Pauses the same id that play uses, read from the view on the background
                        // thread.
                        return SmallHornOperationUtil.pauseHornTask(LifeConstant.CURRENT_UID, mITaskLibraryView.getPlayID());
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer errorCode) throws Exception {
                        if (errorCode != 0) {
                            mITaskLibraryView.onFailed(ErrorMsgManager.getString(mContext, errorCode));
                        }
                    }
                }));
    }

    /**
     * This handler runs the parse and icon update directly on the calling thread, with no post to
     * the main thread.
     */
    public void handlePauseTrumpetTaskResult(SettingParams settingParams) {
        mITaskLibraryView.onSuccess();
        int cmdId = settingParams.getType();
        String result = settingParams.getParams();
        if (cmdId == 1050707) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int resultStatus = jsonObject.optInt("result", 0);
                // This is the mirror of the play handler. Result 1 shows the pause icon. Any other
                // result goes back to the playing icon and shows a toast, with 19006 as the code.
                if (resultStatus == 1) {
                    mITaskLibraryView.getPlayImg().setImageResource(R.mipmap.horn_play_pause);
                } else {
                    mITaskLibraryView.getPlayImg().setImageResource(R.mipmap.horn_player_playing);
                    SmallHornOperationUtil.showToastFromNoUIThread(mContext, resultStatus, 19006, mITaskLibraryView.showToast());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Resets the fragment's paging to page 1 with 20 rows per page and zero totals, then asks the
     * task presenter to refresh. The page is set before doRefresh is called.
     */
    public void updateData(int tabPosition, TaskPresenter taskPresenter, TaskFragment taskFragment) {
        Page page = new Page();
        page.setCurrentPage(1);
        page.setPageSize(20);
        page.setTotalCount(0);
        page.setTotalPage(0);
        taskFragment.setPage(page);
        taskPresenter.doRefresh();
    }
}
