/*
 * Fetches the robot's third-party app list in one request and shows it in a grid. A tap on an app
 * asks the robot which app is open, then offers to open or close the tapped one. Every request
 * goes through send, which runs LifeUtil.sendCmd off the main thread and records its seq in mSeqs.
 * The real answer arrives later as a local broadcast and is handled only while its seq is still in
 * that set. handleReply then branches on the command type in the reply: the list fills the grid,
 * the open-app query shows a confirm dialog, and open or close answers show a toast.
 */
package com.selrilia.qlink.app.main.life.moreinstalled;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.life.LifeConstant;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.life.adapter.DataAdapter;
import com.selrilia.qlink.app.main.life.adapter.ImageData;
import com.selrilia.qlink.app.main.life.util.CustomDialogUtil;
import com.selrilia.qlink.app.main.life.util.DealJsonUtil;
import com.selrilia.qlink.app.main.life.util.TaskParams;
import com.selrilia.qlink.app.main.life.ximalaya.XimalayaActivity;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.SettingParams;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All third-party apps installed on the current robot; a tap opens the app on the robot, or closes
 * it when it is the one already open (as on the life page).
 */
public class InstalledMoreActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView mBackImg;
    private GridView mGridView;
    private TextView mEmptyTv;
    /**
     * Backing list handed to mAdapter. handleReply clears and refills it in place, then calls
     * notifyDataSetChanged.
     */
    private ArrayList<ImageData> mApps = new ArrayList<>();
    private DataAdapter mAdapter;
    /**
     * Item tapped last. The confirm dialog and the open or close toasts read it when their replies
     * arrive, so a later tap changes which app they refer to.
     */
    private ImageData mClickApp;
    /**
     * Seqs of requests still waiting for an answer. An entry leaves when its send fails or when
     * its broadcast arrives, so each answer is handled at most once and broadcasts for unknown
     * seqs are ignored.
     */
    private Set<Long> mSeqs = new HashSet<>();
    /**
     * Holds the send subscriptions so onDestroy can drop results still pending.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_installed_more);
        mBackImg = (ImageView) findViewById(R.id.header_back_iv);
        mGridView = (GridView) findViewById(R.id.installed_grid);
        mEmptyTv = (TextView) findViewById(R.id.installed_empty);
    }

    @Override
    protected void initListener() {
        mBackImg.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    protected void initReceiver() {
        // Answers come as local broadcasts on action "26", carrying a JniResponse under
        // "response"; mReceiver filters them by seq.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(String.valueOf(26)));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // The title is the "robot_name" extra when the intent has extras, and the generic
        // installed-apps string otherwise.
        setTitleText(extras == null ? getString(R.string.installed_apps) : extras.getString("robot_name"));
        mAdapter = new DataAdapter(this, mApps, R.layout.hot_app_item, R.id.imageView, R.id.textView,
                R.mipmap.smartlife_bg_1, getResources());
        mGridView.setAdapter(mAdapter);
        // Page 1 with page size 100 asks for the whole list in one request; no further pages are
        // ever fetched.
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("page_size", 100);
        send(1050695, params);
    }

    private void send(final int cmd, final Map<String, Object> params) {
        // Without network nothing is sent and no seq is recorded, so no loading dialog appears.
        if (!LifeUtil.getNetworkStatus(this)) {
            showToast(getString(R.string.network_error));
            return;
        }
        showDialog();
        // The seq is registered before the command goes out, so the broadcast answering it always
        // finds it in mSeqs.
        final long seq = AndroidUtil.getSEQ();
        mSeqs.add(seq);
        // sendCmd runs on a new thread and only its immediate return code comes back to the main
        // thread; the answer itself arrives later through mReceiver.
        mDisposable.add(Flowable.just(cmd).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer type) throws Exception {
                TaskParams taskParams = new TaskParams();
                taskParams.setCmd(type);
                return LifeUtil.sendCmd(taskParams, LifeConstant.CURRENT_UID, seq, params);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer ret) throws Exception {
                        // A non-zero code means the command did not go out, so its seq is dropped
                        // and nothing is waited for. A code of 0 leaves the dialog up until the
                        // broadcast.
                        if (ret != 0) {
                            mSeqs.remove(seq);
                            onFailed(ErrorMsgManager.getString(InstalledMoreActivity.this, ret));
                        }
                    }
                }));
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JniResponse response = intent.getParcelableExtra("response");
            // remove returns false for an unknown seq. It therefore both skips answers to other
            // requests and consumes the seq, so a repeated broadcast is ignored.
            if (response == null || !mSeqs.remove(response.getSeq())) {
                return;
            }
            // A non-zero result, or a payload that is not SettingParams, ends the request as
            // failed with the message for that result code.
            if (response.getResult() != 0 || !(response.getObj() instanceof SettingParams)) {
                onFailed(ErrorMsgManager.getString(InstalledMoreActivity.this, response.getResult()));
                return;
            }
            // onSuccess runs before parsing, so a reply whose JSON cannot be parsed ends quietly
            // and the grid stays as it was.
            onSuccess();
            handleReply((SettingParams) response.getObj());
        }
    };

    private void handleReply(SettingParams params) {
        JSONObject json;
        try {
            json = new JSONObject(params.getParams());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // A missing "result" becomes -1 and is compared with CMD_RET_SUCCESS like any other code.
        boolean success = json.optInt("result", -1) == LifeConstant.CMD_RET_SUCCESS;
        // Branches on the command type echoed in the reply, so one receiver serves all four
        // requests.
        switch (params.getType()) {
            case 1050695:
                // The grid is cleared even when the reply failed, so a failed load shows the empty
                // text rather than old entries.
                mApps.clear();
                if (success) {
                    for (Map<String, String> app : DealJsonUtil.getJSONObject(json.toString(), "list", "getThirdPartAppDatas")) {
                        mApps.add(new ImageData(app.get("appPackage"), app.get("appName"), app.get("appImgUrl"), 1003));
                    }
                }
                mAdapter.notifyDataSetChanged();
                mEmptyTv.setVisibility(mApps.isEmpty() ? View.VISIBLE : View.GONE);
                break;
            case 1050698:
                // Nothing happens after a failed query or when no item has been tapped.
                if (!success || mClickApp == null) {
                    break;
                }
                List<Map<String, String>> open = DealJsonUtil.getJSONObject(json.toString(), "list", "getCurrentOpenApps");
                // Only the first open app is compared. For example, tapping X while the list is
                // [X, Y] offers to close X, but with [Y, X] it offers to open X.
                final boolean isOpen = !open.isEmpty() && mClickApp.getPackageName().equals(open.get(0).get("appPackage"));
                CustomDialogUtil.showAlertView(this, 0, getString(R.string.Hint),
                        getString(isOpen ? R.string.smartlife_close_app : R.string.smartlife_open_app),
                        getString(R.string.Cancel), new String[]{getString(R.string.OK)},
                        new CustomDialogUtil.OnAlertViewClickListener() {
                            @Override
                            public void confirm(String text) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("package", mClickApp.getPackageName());
                                // Confirm sends close when the app was open and open otherwise. It
                                // goes through send again, so the answer returns to this same
                                // receiver.
                                send(isOpen ? 1050697 : 1050696, map);
                            }

                            @Override
                            public void cancel() {
                            }
                        });
                break;
            case 1050696:
                if (success) {
                    // The tapped app's name is appended to the success text.
                    showToast(getString(R.string.smartlife_open_app_success) + mClickApp.getAppName());
                }
                break;
            case 1050697:
                if (success) {
                    showToast(getString(R.string.smartlife_close_app_success) + mClickApp.getAppName());
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mClickApp = mApps.get(position);
        // The package in LifeConstant.XIMALAYA opens its own screen in this app instead of being
        // opened on the robot.
        if (LifeConstant.XIMALAYA.equals(mClickApp.getPackageName())) {
            startActivity(new Intent(this, XimalayaActivity.class));
        } else {
            // Other apps first ask which app is open, with empty params; the dialog follows in
            // handleReply.
            send(1050698, new HashMap<String, Object>());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_back_iv) {
            finish();
        }
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps answers from reaching a destroyed screen, and clearing the
        // disposables drops sendCmd results still pending.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        mDisposable.clear();
    }
}
