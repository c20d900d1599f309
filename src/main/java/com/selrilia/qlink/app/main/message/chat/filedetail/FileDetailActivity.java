/*
 * Shows a received file's icon, name and size and offers to open it or download it. Whether the
 * file is present is decided by comparing the local file with the recorded size. A tap either
 * opens it, or broadcasts a download request and disables the button until a local broadcast with
 * the same seq reports the result. On success, RESULT_OK is set for the caller.
 */
package com.selrilia.qlink.app.main.message.chat.filedetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.util.FileUtil;
import com.veldevel.lib.util.AndroidUtil;

import java.io.File;

/**
 * 收到的文件：下载并打开
 */
public class FileDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FileDetailActivity";

    /**
     * 文件下载类型
     */
    private static final int FILE_TYPE = 2;

    private Button mButton;
    private String mPath;
    private long mFileId;
    private long mFileSize;
    /**
     * Seq of the latest download request; 0 until the first one is sent.
     */
    private long mSeq;

    public static void startActivityForResult(Activity activity, String path, long fileId, int type, long fileSize, int requestCode) {
        Intent intent = new Intent(activity, FileDetailActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("file_id", fileId);
        intent.putExtra("type", type);
        intent.putExtra("file_size", fileSize);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_file_detail);
        mButton = (Button) findViewById(R.id.file_detail_btn);
    }

    @Override
    protected void initListener() {
        mButton.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter("com.selrilia.qlink.file.download.response");
        LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_file);
        Intent intent = getIntent();
        mPath = intent.getStringExtra("path");
        mFileId = intent.getLongExtra("file_id", 0);
        mFileSize = intent.getLongExtra("file_size", 0);
        // The path extra is required, because new File throws NullPointerException on null.
        String name = new File(mPath).getName();
        ((ImageView) findViewById(R.id.file_detail_iv)).setImageResource(com.veldevel.lib.util.FileUtil.getFileResId(name));
        ((TextView) findViewById(R.id.file_detail_name_tv)).setText(name);
        ((TextView) findViewById(R.id.file_detail_size_tv)).setText(com.veldevel.lib.util.FileUtil.fileSizeToString(mFileSize));
        mButton.setText(isDownloaded() ? R.string.qh_open : R.string.qh_download);
    }

    /**
     * 本地文件大小与记录相差不超过千分之一视为已下载
     */
    private boolean isDownloaded() {
        File file = new File(mPath);
        // The allowed mismatch is one thousandth of the local length, rounded down. A
        // 2,000,000-byte file passes for a record of 2,001,500 (difference 1500 ≤ 2000). A file
        // under 1000 bytes must match exactly, and an empty file counts only when the record is 0.
        return file.exists() && file.isFile() && Math.abs(file.length() - mFileSize) <= file.length() / 1000;
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        // Checked again on every tap, so a file that appeared since the screen opened is opened
        // rather than downloaded again.
        if (isDownloaded()) {
            FileUtil.openFile(this, new File(mPath));
        } else {
            mSeq = AndroidUtil.getSEQ();
            mButton.setEnabled(false);
            mButton.setText(R.string.qh_loading);
            // The button stays disabled until the matching reply arrives, so a second request
            // cannot start in the meantime.
            BroadcastManager.fileDownloadRequest(this, mPath, mFileId, FILE_TYPE, mSeq);
        }
    }

    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies for other requests, with a different or missing seq, are ignored.
            if (intent.getLongExtra("seq", -1) != mSeq) {
                return;
            }
            int result = intent.getIntExtra("result", -1);
            mButton.setEnabled(true);
            if (result == 0) {
                // RESULT_OK tells the caller the download succeeded. The button offers open, and
                // the next tap goes through isDownloaded again.
                FileDetailActivity.this.setResult(RESULT_OK);
                mButton.setText(R.string.qh_open);
            } else {
                mButton.setText(R.string.qh_download);
                onFailed(ErrorMsgManager.getString(FileDetailActivity.this, result));
            }
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadReceiver);
        super.onDestroy();
    }
}
