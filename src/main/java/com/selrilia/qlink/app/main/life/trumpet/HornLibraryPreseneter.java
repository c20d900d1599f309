/*
 * Runs a horn library screen: a paged list of horns, plus a player bar for the horn task currently
 * on the robot. Each command goes through send, which calls SmallHornOperationUtil.sendHornCmd on
 * a new thread with a seq from getSeq. The answer arrives later in handleResponse, which uses
 * containKey on the seq to tell its own requests from others. List answers fill mHorns for the
 * adapter, play-state answers replace mPlayBean and update the player bar, and task commands use
 * mPlayBean's id. startTimer must be paired with stopTimer, which close calls, so polling ends
 * with the page.
 */
package com.selrilia.qlink.app.main.life.trumpet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.google.gson.Gson;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.life.LifeConstant;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.life.trumpet.adpter.HornListAdapter;
import com.selrilia.qlink.app.main.life.trumpet.createtrumpt.detail.file.NewFileTrumpetActivity;
import com.selrilia.qlink.app.main.life.trumpet.task.detail.HornTaskDetailActivity;
import com.selrilia.qlink.app.main.life.trumpet.util.HornTaskListBean;
import com.selrilia.qlink.app.main.life.trumpet.util.HornTaskPlayBean;
import com.selrilia.qlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.selrilia.qlink.app.main.life.trumpet.view.IHornLibraryView;
import com.selrilia.qlink.app.main.life.util.CustomDialogUtil;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The horns on the robot (paged list: play or pause a horn, open it to change it, long tap to
 * delete it) and the player of the horn task now on the robot (state polled every 3 s: play or
 * pause, previous, next, play mode, detail). Commands: see SmallHornOperationUtil.
 */
public class HornLibraryPreseneter extends BasePresenter {
    /**
     * Horns asked for per page; with total_count 45, pages 1 to 3 are needed.
     */
    private static final int PAGE_SIZE = 20;
    private static final int MSG_PLAY_STATE = 1;
    private IHornLibraryView mView;
    private HornListAdapter mAdapter;
    /**
     * Rows shown by mAdapter, shared by reference; each maps keys such as id, state and name to
     * the strings built in showList.
     */
    private List<Map<String, String>> mHorns = new ArrayList<>();
    /**
     * Page of the latest list request; stepped back on failure so the next load asks for the same
     * page again.
     */
    private int mPage = 1;
    /**
     * total_count from the last list answer; doLoadMore stops once mHorns holds that many rows.
     */
    private int mTotal;
    /**
     * Last polled play state. An id above zero counts as a loaded task, which hasTask checks
     * before any task command.
     */
    private HornTaskPlayBean mPlayBean = new HornTaskPlayBean();
    private Timer mTimer;

    public HornLibraryPreseneter(Context context, IHornLibraryView view) {
        super(context);
        mView = view;
        mAdapter = new HornListAdapter(mHorns, context);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, Object data) {
                // The position indexes mHorns directly, so the adapter rows must keep the same
                // order as the list.
                Map<String, String> horn = mHorns.get(position);
                // The play button toggles: state "1" sends pause, any other state sends play.
                // parseInt turns a missing or bad id into 0.
                if (v.getId() == R.id.horn_play) {
                    mView.openDialog();
                    send("1".equals(horn.get("state")) ? SmallHornOperationUtil.TYPE_HORN_PAUSE
                            : SmallHornOperationUtil.TYPE_HORN_PLAY, idParams(parseInt(horn.get("id"))));
                } else {
                    // Any other tap opens the horn for editing, passing the row's fields as
                    // extras.
                    Intent intent = new Intent(mContext, NewFileTrumpetActivity.class);
                    intent.putExtra("horn_id", parseInt(horn.get("id")));
                    intent.putExtra("horn_name", horn.get("name"));
                    intent.putExtra("horn_path", horn.get("path"));
                    intent.putExtra("horn_type", horn.get("type"));
                    intent.putExtra("horn_file_id", parseInt(horn.get("file_id")));
                    intent.putExtra("chose_file_name", horn.get("file_name"));
                    intent.putExtra("horn_mode", mContext.getString(R.string.create_horn_type_file));
                    mContext.startActivity(intent);
                }
            }
        });
        mAdapter.setOnLongItemClickListener(new BaseAdapter.OnLongItemClickListener() {
            @Override
            public boolean onLongItemClick(View v, int position, Object data) {
                final int id = parseInt(mHorns.get(position).get("id"));
                // Asks for confirmation, and only OK sends the delete; the id is captured at the
                // long tap, not read again at confirm.
                CustomDialogUtil.showAlertView(mContext, 0, mContext.getString(R.string.Hint),
                        mContext.getString(R.string.ConfirmDelete) + "?", mContext.getString(R.string.Cancel),
                        new String[]{mContext.getString(R.string.OK)}, new CustomDialogUtil.OnAlertViewClickListener() {
                            @Override
                            public void confirm(String text) {
                                mView.openDialog();
                                send(SmallHornOperationUtil.TYPE_HORN_DELETE, idParams(id));
                            }

                            @Override
                            public void cancel() {
                            }
                        });
                return true;
            }
        });
        mView.getHornList().setLayoutManager(new LinearLayoutManager(context));
        mView.getHornList().setAdapter(mAdapter);
        // Player controls stay disabled until a play-state answer shows a task.
        mView.setPlayerElementEnable(false);
        doRefresh();
    }

    public void doRefresh() {
        // Going back to page 1 makes showList clear the old rows when the answer arrives.
        mPage = 1;
        requestList();
    }

    public void doLoadMore() {
        // Nothing is requested once every row is loaded, but onFinishRequest still tells the view
        // the request is over.
        if (mHorns.size() >= mTotal) {
            if (mView.showToast()) {
                ToastUtil.show(mContext, mContext.getString(R.string.no_more));
            }
            mView.onFinishRequest();
            return;
        }
        // Advanced before sending; send and handleResponse undo the step if the request fails.
        mPage++;
        requestList();
    }

    private void requestList() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", mPage);
        params.put("page_size", PAGE_SIZE);
        send(SmallHornOperationUtil.TYPE_HORN_LIST, params);
    }

    /**
     * Polls the play state every 3 s while the page is shown.
     */
    public void startTimer() {
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, once at once and then every 3000 ms, and skips the
                // poll while there is no network.
                if (LifeUtil.getNetworkStatus(mContext)) {
                    SmallHornOperationUtil.getPlayStateHornTask(LifeConstant.CURRENT_UID);
                }
            }
        }, 0, 3000);
    }

    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * MSG_PLAY_STATE is posted after a successful task command; handling it fetches the play state
     * once through send.
     */
    public void handlMsg(Message msg) {
        if (msg.what == MSG_PLAY_STATE) {
            send(1050708, new HashMap<String, Object>());
        }
    }

    public void changeMode() {
        if (!hasTask()) {
            return;
        }
        Map<String, Object> params = idParams(mPlayBean.getId());
        // Cycles the mode from 1 upward and wraps: with three modes, offset 1 gives 2 and offset 3
        // gives 3 % 3 + 1 = 1.
        params.put("offset", mPlayBean.getOffset() % Constant.TASK_PLAY_MODE.length + 1);
        send(SmallHornOperationUtil.TYPE_TASK_MODE, params);
    }

    public void doPrevious() {
        if (hasTask()) {
            send(SmallHornOperationUtil.TYPE_TASK_PREVIOUS, idParams(mPlayBean.getId()));
        }
    }

    public void doPlay() {
        if (hasTask()) {
            // The command depends on the last polled state: state 1 sends 1050707, any other state
            // sends 1050706.
            send(mPlayBean.getState() == 1 ? 1050707 : 1050706, idParams(mPlayBean.getId()));
        }
    }

    public void doNext() {
        if (hasTask()) {
            send(SmallHornOperationUtil.TYPE_TASK_NEXT, idParams(mPlayBean.getId()));
        }
    }

    public void doPlayDetail() {
        if (hasTask()) {
            send(SmallHornOperationUtil.TYPE_TASK_BEAN, idParams(mPlayBean.getId()));
        }
    }

    /**
     * With no loaded task it closes the view's dialog, which callers may have opened, and shows
     * the hint only when the view allows toasts.
     */
    private boolean hasTask() {
        if (mPlayBean.getId() > 0) {
            return true;
        }
        mView.closeDialog();
        if (mView.showToast()) {
            ToastUtil.show(mContext, mContext.getString(R.string.horn_no_task_playing));
        }
        return false;
    }

    private Map<String, Object> idParams(int id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        return params;
    }

    /**
     * Null or non-numeric text gives 0 instead of throwing, since Integer.parseInt reports both as
     * NumberFormatException.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void send(final int type, final Map<String, Object> params) {
        // The seq is taken before the asynchronous call so handleResponse can match the later
        // answer to this request.
        final long seq = getSeq(type);
        mDisposable.add(Flowable.just(type).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer cmd) throws Exception {
                // A non-zero return counts as a send failure; the answer data itself arrives later
                // in handleResponse.
                return SmallHornOperationUtil.sendHornCmd(cmd, LifeConstant.CURRENT_UID, seq, params);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer ret) throws Exception {
                        // On send failure the seq is dropped so a late answer is not taken as
                        // ours. A list page step is undone before the error is shown.
                        if (ret != 0) {
                            removeKey(seq);
                            if (type == SmallHornOperationUtil.TYPE_HORN_LIST && mPage > 1) {
                                mPage--;
                            }
                            mView.onFailed(ErrorMsgManager.getString(mContext, ret));
                        }
                    }
                }));
    }

    public void handleResponse(JniResponse response) {
        // Only SettingParams answers are handled; anything else is ignored.
        if (response == null || !(response.getObj() instanceof SettingParams)) {
            return;
        }
        SettingParams params = (SettingParams) response.getObj();
        // Ownership is read before the key is removed. The removal also means a second answer with
        // the same seq no longer counts as ours.
        boolean mine = containKey(response.getSeq());
        removeKey(response.getSeq());
        // Failed answers to other requests are ignored silently; our own undo the page step and
        // report the error.
        if (response.getResult() != 0) {
            if (mine) {
                if (params.getType() == SmallHornOperationUtil.TYPE_HORN_LIST && mPage > 1) {
                    mPage--;
                }
                mView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
            }
            return;
        }
        // Play-state answers are shown whoever asked, so answers to the timer's polls, which
        // bypass send, update the bar too.
        if (params.getType() == 1050708) {
            showPlayState(SmallHornOperationUtil.parsePlayStateHornTask(params));
            return;
        }
        // Every other answer type is handled only for our own requests.
        if (!mine) {
            return;
        }
        mView.onSuccess();
        boolean success = LifeUtil.parseBoolResult(params);
        switch (params.getType()) {
            case SmallHornOperationUtil.TYPE_HORN_LIST:
                showList(params.getParams());
                break;
            case SmallHornOperationUtil.TYPE_TASK_BEAN:
                if (success) {
                    Intent intent = new Intent(mContext, HornTaskDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The params JSON is parsed with Gson into a TaskBean and opened in the detail
                    // screen with editing on.
                    bundle.putParcelable("TASK_BEAN", new Gson().fromJson(params.getParams(), HornTaskListBean.TaskBean.class));
                    bundle.putInt("UID", LifeConstant.CURRENT_UID);
                    bundle.putBoolean("edit", true);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
                break;
            case SmallHornOperationUtil.TYPE_HORN_PLAY:
            case SmallHornOperationUtil.TYPE_HORN_PAUSE:
            case SmallHornOperationUtil.TYPE_HORN_DELETE:
                if (success) {
                    // A successful play, pause or delete reloads the list from page 1 so the row
                    // states are current.
                    doRefresh();
                } else {
                    SmallHornOperationUtil.showToastFromNoUIThread(mContext, LifeUtil.getErrorCode(params), 19004, mView.showToast());
                }
                break;
            default:
                if (success) {
                    // Other successful commands of ours, such as mode, previous, next, play or
                    // pause of the task, re-read the play state 500 ms later through
                    // MSG_PLAY_STATE.
                    mView.sendEmptyhandler(MSG_PLAY_STATE, 500);
                } else {
                    SmallHornOperationUtil.showToastFromNoUIThread(mContext, LifeUtil.getErrorCode(params), 19005, mView.showToast());
                }
                break;
        }
    }

    private void showList(String json) {
        // Page 1 replaces the rows; later pages are appended.
        if (mPage == 1) {
            mHorns.clear();
        }
        try {
            JSONObject object = new JSONObject(json);
            mTotal = object.optInt("total_count");
            JSONArray list = object.optJSONArray("list");
            // A missing list adds no rows, but total_count is still updated.
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                Map<String, String> horn = new HashMap<>();
                // Numeric fields are stored as strings, so a missing key becomes "0"; missing text
                // fields become "" through optString.
                for (String key : new String[]{"id", "type", "state", "file_id"}) {
                    horn.put(key, String.valueOf(item.optInt(key)));
                }
                for (String key : new String[]{"name", "path", "file_name"}) {
                    horn.put(key, item.optString(key));
                }
                mHorns.add(horn);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
        // Passes whether any rows exist, so the view can switch its empty-state background.
        mView.setHornBackground(!mHorns.isEmpty());
    }

    private void showPlayState(HornTaskPlayBean bean) {
        mPlayBean = bean;
        // An id of 0 or less hides the player bar, clears the name and disables the controls; the
        // icon still shows playing only for state 1.
        boolean hasTask = bean.getId() > 0;
        mView.getPlayLayout().setVisibility(hasTask ? View.VISIBLE : View.GONE);
        mView.getTaskName().setText(hasTask ? bean.getName() : "");
        mView.getPlayImg().setImageResource(bean.getState() == 1 ? R.mipmap.horn_player_playing : R.mipmap.horn_play_pause);
        mView.setPlayerElementEnable(hasTask);
    }

    @Override
    public void close() {
        // The timer is stopped first so no poll runs after the presenter closes.
        stopTimer();
        super.close();
    }
}
