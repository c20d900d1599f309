/*
 * File picker over external storage. showDir lists one directory into mFiles and the ListView;
 * onItemClick opens subdirectories or returns a file's absolute path as "path" with RESULT_OK;
 * onBackPressed climbs toward mRootDir before leaving. mFiles and the adapter rows share indexes,
 * so a row position maps straight to a File.
 */
package com.selrilia.qlink.app.common.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * desc   :选择外部存储中的文件，结果以"path"返回
 */
public class FileSystemActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView mPathTv;
    private ListView mListView;
    /**
     * Top of navigation; pressing back at this directory closes the screen.
     */
    private File mRootDir;
    /**
     * Directory now listed; replaced on each showDir.
     */
    private File mCurrentDir;
    /**
     * Rebuilt by showDir and must keep the adapter's row order.
     */
    private List<File> mFiles = new ArrayList<>();

    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FileSystemActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_file_system);
        mPathTv = (TextView) findViewById(R.id.file_path_tv);
        mListView = (ListView) findViewById(R.id.file_lv);
    }

    @Override
    protected void initListener() {
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_file_title);
        mRootDir = Environment.getExternalStorageDirectory();
        showDir(mRootDir);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    /**
     * 显示目录内容，目录在前以"/"结尾
     */
    private void showDir(File dir) {
        mCurrentDir = dir;
        mPathTv.setText(dir.getAbsolutePath());
        mFiles.clear();
        // listFiles gives null when the directory cannot be read, which leaves the list empty and
        // the tip shown.
        File[] files = dir.listFiles();
        if (files != null) {
            // Sorted by path first, then two passes put directories before files with each group
            // still sorted; for example b.txt, a, c lists as "a/", "c/", "b.txt".
            Arrays.sort(files);
            for (File file : files) {
                // Hidden entries are skipped in both passes.
                if (!file.isHidden() && file.isDirectory()) mFiles.add(file);
            }
            for (File file : files) {
                if (!file.isHidden() && file.isFile()) mFiles.add(file);
            }
        }
        List<String> names = new ArrayList<>();
        for (File file : mFiles) {
            // The trailing "/" marks directories in the row text only; mFiles keeps the File
            // itself.
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // The tip shows only for an empty listing, including an unreadable directory.
        mTipLayout.setVisibility(mFiles.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = mFiles.get(position);
        if (file.isDirectory()) {
            showDir(file);
        } else {
            Intent intent = new Intent();
            intent.putExtra("path", file.getAbsolutePath());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Climbing stops at mRootDir or at a directory with no parent; for example root/a/b goes
        // back to root/a, then to root, and the next press closes the screen with no result set.
        if (mCurrentDir != null && !mCurrentDir.equals(mRootDir) && mCurrentDir.getParentFile() != null) {
            showDir(mCurrentDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
