/*
 * Records a short video from the camera into an MP4 and returns it to the caller with a thumbnail
 * and its length in whole seconds. The camera opens only when a preview surface exists and camera
 * permission is granted, so both surfaceCreated and the permission callback try to open it, and
 * openCamera ignores the second attempt. A tap toggles between startRecord and stopRecord, and the
 * chronometer tick also calls stopRecord once the time limit passes. stopRecord saves a PNG beside
 * the video, sets the result and finishes, while surfaceDestroyed tears down the recorder and
 * camera without returning a result.
 */
package com.selrilia.qlink.app.main.message.chat.shortvideo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.util.FileUtil;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 录制小视频，返回缩略图路径"iv_path"、视频路径"path"和时长"total_time"(秒)
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
    private static final String TAG = "RecordActivity";

    /**
     * Request code for the combined camera and microphone permission request made in initData.
     */
    private static final int REQUEST_PERMISSION = 1;
    /**
     * 最长录制时长(秒)
     */
    private static final int MAX_DURATION = 10;

    private SurfaceView mSurfaceView;
    private ImageView mRecordView;
    private Chronometer mTimeView;
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    /**
     * Output file of the current recording, set in startRecord and read in stopRecord to find the
     * video and derive the thumbnail name.
     */
    private String mPath;
    /**
     * elapsedRealtime at the moment recording started, also used as the chronometer base, so the
     * shown time and the limit check measure from the same instant.
     */
    private long mStartTime;
    /**
     * True only between a successful start and the next stop, which keeps stopRecord from running
     * twice when a tap and a tick both arrive.
     */
    private boolean mIsRecording = false;

    /**
     * The caller gets the extras in onActivityResult under this request code, with RESULT_OK only
     * when both the video and its thumbnail are saved.
     */
    public static void startActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, RecordActivity.class), requestCode);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_record);
        mSurfaceView = (SurfaceView) findViewById(R.id.record_surface);
        mRecordView = (ImageView) findViewById(R.id.record_iv);
        mTimeView = (Chronometer) findViewById(R.id.record_time_tv);
    }

    @Override
    protected void initListener() {
        mRecordView.setOnClickListener(this);
        // Registering the callback lets surfaceCreated open the camera once the preview surface
        // exists.
        mSurfaceView.getHolder().addCallback(this);
        mTimeView.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Ticks arrive about once a second, so recording stops when elapsed time reaches
                // 10 × 1000 = 10000 ms, up to one tick past the limit.
                if (mIsRecording && SystemClock.elapsedRealtime() - mStartTime >= MAX_DURATION * 1000) {
                    stopRecord();
                }
            }
        });
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // When both permissions are already held nothing is requested here and the camera opens
        // from surfaceCreated instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denial of either permission closes the screen with a message; only when every
        // entry is granted does the camera open.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                showMsg(R.string.qh_no_camera_permission);
                finish();
                return;
            }
        }
        // The surface may already exist when the permission dialog returns, so the camera is
        // opened here as well; openCamera returns early if it is already open.
        openCamera(mSurfaceView.getHolder());
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    private void openCamera(SurfaceHolder holder) {
        // Returns when a camera is already open or permission is still missing, so repeated calls
        // from both callbacks open the camera once.
        if (mCamera != null || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            mCamera = Camera.open();
            // Rotates the preview 90 degrees for portrait display; startRecord applies the
            // matching orientation hint to the file.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.i(TAG, "openCamera failed, " + e);
            // Releases a partly opened camera so mCamera is null again before the failure is
            // reported.
            releaseCamera();
            onFailed(R.string.qh_no_camera_permission);
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Preview is stopped before release, and the field is cleared so openCamera can open a
            // new camera later.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (mIsRecording) {
            stopRecord();
        } else {
            startRecord();
        }
    }

    private void startRecord() {
        // Taps do nothing without an open camera, for example while permission is still pending.
        if (mCamera == null) {
            return;
        }
        // Names the file by local start time to the second, with an .mp4 extension.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        mPath = FileUtil.getShortVideoPath(this) + File.separator + sdf.format(System.currentTimeMillis()) + ".mp4";
        // The camera must be unlocked before MediaRecorder.setCamera can use it; releaseRecorder
        // locks it back.
        mCamera.unlock();
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setCamera(mCamera);
        // MediaRecorder needs its sources set before the output format and the encoders after it,
        // which is the order followed here.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // 640x480 at 1024 × 1024 = 1048576 bits per second.
        mMediaRecorder.setVideoSize(640, 480);
        mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
        // Hint of 90 matches the preview rotation so players show the video upright.
        mMediaRecorder.setOrientationHint(90);
        mMediaRecorder.setOutputFile(mPath);
        mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.i(TAG, "startRecord failed, " + e);
            releaseRecorder();
            onFailed(R.string.qh_failed);
            return;
        }
        // State, timer and stop icon change only after start succeeds.
        mIsRecording = true;
        mStartTime = SystemClock.elapsedRealtime();
        mTimeView.setBase(mStartTime);
        mTimeView.start();
        mRecordView.setImageResource(R.mipmap.icon_stop);
    }

    /**
     * Also relocks the camera so the preview can go on after recording ends or fails.
     */
    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mCamera != null) {
            mCamera.lock();
        }
    }

    /**
     * 停止录制，生成缩略图并返回结果
     */
    private void stopRecord() {
        if (!mIsRecording) {
            return;
        }
        mIsRecording = false;
        mTimeView.stop();
        // Integer division truncates, so 9999 ms gives 9 and 800 ms gives 0, which the check below
        // counts as failure.
        int duration = (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
        try {
            // stop can throw when no valid data was recorded; the exception is only logged and the
            // flow goes on to the thumbnail check.
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.i(TAG, "stopRecord failed, " + e);
        }
        releaseRecorder();
        // Swaps the extension after the last dot, so "clip.mp4" becomes "clip.png" in the same
        // folder.
        String thumbPath = mPath.substring(0, mPath.lastIndexOf('.')) + ".png";
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(mPath, MediaStore.Images.Thumbnails.MINI_KIND);
        // No extracted frame, an unsaved PNG or under one whole second all report failure and
        // restore the record icon so the user can try again.
        if (thumb == null || !AndroidUtil.saveMyBitmap(thumb, thumbPath) || duration <= 0) {
            onFailed(R.string.qh_failed);
            mRecordView.setImageResource(R.mipmap.icon_record);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("iv_path", thumbPath);
        intent.putExtra("path", mPath);
        intent.putExtra("total_time", duration);
        // Extras hold the thumbnail path, the video path and the duration as an integer number of
        // seconds.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // If the surface goes away mid-recording, recording stops without returning a result.
        if (mIsRecording) {
            mIsRecording = false;
            mTimeView.stop();
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.i(TAG, "stop failed, " + e);
            }
            releaseRecorder();
        }
        // The camera is released whenever the surface is destroyed; surfaceCreated reopens it when
        // a new surface appears.
        releaseCamera();
    }
}
