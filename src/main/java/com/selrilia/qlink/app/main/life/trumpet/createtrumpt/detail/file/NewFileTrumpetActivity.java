/*
 * Lets the user name a horn that plays a robot file, optionally pick another file through
 * FileListActivity, and send the horn to the robot. initData seeds the name, path, type, file id
 * and shown file name from the launching intent, and onActivityResult replaces the file fields
 * when a new file is picked. save sends the command on a new thread, tagged with a fresh sequence
 * number. The robot's reply arrives later as a local broadcast, and mReceiver accepts it only if
 * it carries that number. The receiver lives from initReceiver to onDestroy, which also clears any
 * send still running.
 */
package com.selrilia.qlink.app.main.life.trumpet.createtrumpt.detail.file;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.life.LifeConstant;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.life.trumpet.createtrumpt.mode.filelistpage.FileListActivity;
import com.selrilia.qlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.SettingParams;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * A horn that plays a robot file: its name and the file (extras horn_name, horn_path, horn_type,
 * horn_file_id, chose_file_name, horn_mode; horn_id when an existing horn is changed). The file can
 * be chosen again from the robot's files. Saved as 1050661 (new) or 1050662 (change); once the
 * robot has it, the horn library reloads ("checkIfUpdate").
 */
public class NewFileTrumpetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Ties the FileListActivity result back to this screen in onActivityResult; results for any
     * other request code are ignored.
     */
    private static final int REQUEST_CHOOSE_FILE = 300;
    private EditText mNameEt;
    private TextView mFileTv;
    private Button mSaveBtn;
    /**
     * A value of 0, which is also the default when the extra is missing, means a new horn. Any
     * value above 0 means an existing horn, so "id" is sent and the edit command type is used.
     */
    private int mHornId;
    private String mPath;
    private String mType;
    private int mFileId;
    /**
     * Sequence number of the latest save. mReceiver drops every response with another seq, so
     * after a retry a late reply to the earlier attempt is ignored.
     */
    private long mSeq = -1;
    /**
     * Keeps the send subscriptions so onDestroy can clear them while a send is still in flight.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_new_file_trumpet);
        mNameEt = (EditText) findViewById(R.id.horn_name_et);
        mFileTv = (TextView) findViewById(R.id.horn_file_name);
        mSaveBtn = (Button) findViewById(R.id.horn_save_btn);
    }

    @Override
    protected void initListener() {
        mFileTv.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        // Must stay paired with the unregister in onDestroy, or the broadcast manager keeps a
        // reference to this activity after it is gone.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(String.valueOf(26)));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        setTitleText(intent.getStringExtra("horn_mode"));
        // A missing horn_id gives 0, which save treats as creating a new horn.
        mHornId = intent.getIntExtra("horn_id", 0);
        mNameEt.setText(intent.getStringExtra("horn_name"));
        mPath = intent.getStringExtra("horn_path");
        mType = intent.getStringExtra("horn_type");
        mFileId = intent.getIntExtra("horn_file_id", 0);
        // This text is also what save sends as file_name, so the text view holds part of the
        // horn's state.
        mFileTv.setText(intent.getStringExtra("chose_file_name"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.horn_file_name:
                Intent intent = new Intent(this, FileListActivity.class);
                // Passes the current title and the typed but unsaved name along. The picked file
                // comes back in onActivityResult as the edit_path, edit_type, edit_id and
                // edit_name extras.
                intent.putExtra("horn_mode", getTitleText());
                intent.putExtra("horn_name", mNameEt.getText().toString());
                intent.putExtra("edit", true);
                startActivityForResult(intent, REQUEST_CHOOSE_FILE);
                break;
            case R.id.horn_save_btn:
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a null intent leaves the previous file fields as they were.
        if (requestCode == REQUEST_CHOOSE_FILE && resultCode == RESULT_OK && data != null) {
            mPath = data.getStringExtra("edit_path");
            mType = data.getStringExtra("edit_type");
            // A missing edit_id becomes 0.
            mFileId = data.getIntExtra("edit_id", 0);
            mFileTv.setText(data.getStringExtra("edit_name"));
        }
    }

    private void save() {
        // Trimmed so that a name made only of spaces counts as empty and is refused.
        String name = mNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.horn_name_empty));
            return;
        }
        if (!LifeUtil.getNetworkStatus(this)) {
            showToast(getString(R.string.network_error));
            return;
        }
        final Map<String, Object> params = new HashMap<>();
        // "id" is sent only when changing an existing horn; a new horn has no id yet.
        if (mHornId > 0) {
            params.put("id", mHornId);
        }
        params.put("name", name);
        params.put("path", mPath);
        params.put("type", mType);
        params.put("file_id", mFileId);
        params.put("file_name", mFileTv.getText().toString());
        final int type = mHornId > 0 ? SmallHornOperationUtil.TYPE_HORN_EDIT : SmallHornOperationUtil.TYPE_HORN_CREATE;
        // A new sequence number is taken for each attempt before the send starts, so the reply
        // broadcast can be matched to this attempt.
        mSeq = AndroidUtil.getSEQ();
        showDialog();
        // sendHornCmd runs off the main thread. Its return code only says whether the command went
        // out, with 0 meaning it did; the real outcome comes through mReceiver.
        mDisposable.add(Flowable.just(type).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer cmd) throws Exception {
                return SmallHornOperationUtil.sendHornCmd(cmd, LifeConstant.CURRENT_UID, mSeq, params);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer ret) throws Exception {
                        // A nonzero code fails at once. On 0 nothing happens here, and the screen
                        // waits for the matching broadcast.
                        if (ret != 0) {
                            onFailed(ErrorMsgManager.getString(NewFileTrumpetActivity.this, ret));
                        }
                    }
                }));
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JniResponse response = intent.getParcelableExtra("response");
            // A response without the latest save's seq is not the reply to this screen's request.
            if (response == null || response.getSeq() != mSeq) {
                return;
            }
            // A nonzero result is a transport or command error. On 0, the SettingParams payload
            // still has to report success before the save counts.
            if (response.getResult() != 0) {
                onFailed(ErrorMsgManager.getString(NewFileTrumpetActivity.this, response.getResult()));
            } else if (LifeUtil.parseBoolResult((SettingParams) response.getObj())) {
                onSuccess();
                // The flag is committed before finish() is called.
                SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance();
                preferences.writeSharedPreferences(NewFileTrumpetActivity.this);
                preferences.putValue("checkIfUpdate", true);
                preferences.commit();
                showToast(getString(R.string.horn_save_success));
                finish();
            } else {
                onFailed(getString(R.string.horn_save_failed));
            }
        }
    };

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and clearing here keep broadcasts and send results from reaching a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        mDisposable.clear();
    }
}
