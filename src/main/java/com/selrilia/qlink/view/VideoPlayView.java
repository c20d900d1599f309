/*
 * Receives decoded frames through receiveByteData, sends pixel frames and audio frames into two
 * bounded queues, and drains them on three worker threads started by startPlayThread. One worker
 * copies pixel data into the shared mBitmap. One writes audio to a per-device PCM file and plays
 * it unless muted. One redraws the bitmap onto the SurfaceView about every 40 ms and saves any
 * snapshot requested by doRecordImage or doRecordVideo. mLock guards mBitmap while it is filled,
 * drawn or replaced, and every loop ends once mStop becomes true.
 */
package com.selrilia.qlink.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selrilia.qlink.entity.OperateResult;
import com.selrilia.qlink.entity.VideoStateListener;
import com.selrilia.qlink.util.AudioTrackPlayer;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.VideoHandle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoPlayView {
    public Bitmap mBitmap;
    public boolean mIsVideoOpen = false;

    public RandomAccessFile mRandomAccessFile;
    private AudioTrackPlayer mAudioPlayer;
    /**
     * Three threads give the audio loop, the bitmap-copy loop and the draw loop one thread each;
     * tasks submitted beyond that wait in the pool's queue until a running loop ends.
     */
    public ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    public VideoStateListener mListener;
    /**
     * Each queue holds at most ten frames, so the put calls in receiveByteData block the caller
     * while the matching queue is full.
     */
    public BlockingQueue<byte[]> mAudioList = new ArrayBlockingQueue<>(10);
    public BlockingQueue<byte[]> mVideoList = new ArrayBlockingQueue<>(10);
    public int mDeviceId;
    public boolean mStop = false;
    public int mUserId;
    public boolean mRecordPlayIsPaused = false;
    public long mCurrentStamp;
    public boolean mIsCapture = false;
    private String mCaptureImagePath;
    public boolean mIsRecordVideo = false;
    public boolean mIsRecordingVideo = false;
    public boolean mIsSlience = true; //是否静音
    public VideoHandle mVideoHandle;
    public int mVideoWidth = 0;
    public int mVideoHeight = 0;
    public SurfaceView mSurfaceView;
    public boolean mDraw = true;
    /**
     * Held while pixels are copied in runVideo, while the bitmap is drawn, and while it is
     * recycled and recreated after a size change.
     */
    public Object mLock = new Object();
    private String mVideoImagePath;

    private Context mContext;

    public VideoPlayView(Context context){
        this.mContext = context;
        mAudioPlayer = new AudioTrackPlayer();
        mAudioPlayer.play(0);
    }

    public void startPlayThread(){
        // The flag must be cleared before the loops start, because each loop exits as soon as it
        // reads mStop as true.
        mStop = false;
        initPlayThread();
    }



    /***初始化视频和音频的线程**/
    private void initPlayThread(){
        //音频存储文件
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                runAudio();
            }
        });
        //视频数据存储
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                runVideo();
            }
        });
        //推视频数据逻辑
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                drawVideo();
            }
        });

    }

    /**检测是否有拍照请求**/
    private void doCaptureOrRecord(){

        // This runs on the draw thread before each redraw, so a snapshot holds the most recently
        // copied frame.
        if(mIsCapture || mIsRecordVideo){
            if(mIsRecordVideo && mVideoImagePath != null){
                // While recording, the snapshot goes to the path set by doRecordVideo; the capture
                // path is kept for the capture request.
                AndroidUtil.saveMyBitmap(mBitmap,mVideoImagePath);
            }
            if(mIsCapture){
                boolean state = AndroidUtil.saveMyBitmap(mBitmap,mCaptureImagePath);

                if(mListener != null)
                    mListener.onCaptureFinish(state);
            }
            // Both flags are cleared after saving, so each request, including the one raised by
            // frame type 1001 in receiveByteData, saves one image rather than one per redraw.
            mIsCapture = false;
            mIsRecordVideo = false;
        }
    }

    public void setListener(VideoStateListener listener){
        this.mListener = listener;
    }

    /**
     * 跑动音频存储文件数据
     * */
    private void runAudio(){
        while (!mStop) {
            try{
                // Checking for emptiness first means take never blocks, so the loop rechecks mStop
                // at least every 10 ms when no audio arrives.
                if (!mAudioList.isEmpty()) {
                    byte[] temp = mAudioList.take();
                    // Every audio frame goes to the file even when muted; mIsSlience only gates
                    // playback, and it starts as true.
                    caculateRandomFile(temp);
                    if(!mIsSlience)
                        mAudioPlayer.write(temp, temp.length);
                }
                else{
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    //把音频数据写入到文件当中
    private void caculateRandomFile(byte[] data) {
        try {
            // The file opens on the first audio frame at
            // files/qhlink/<userId>/audio/<deviceId>.pcm. Any existing file is deleted first so
            // writing starts empty, and later frames are appended at the file pointer.
            if (mRandomAccessFile == null) {
                String audioPath = getDataDirectory("audio") + "/" + mDeviceId + ".pcm" ;
                File tempFile = new File(audioPath);
                if(tempFile.exists())
                    tempFile.delete();
                mRandomAccessFile = new RandomAccessFile(audioPath, "rw");
            }
            if(mRandomAccessFile != null)
                mRandomAccessFile.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跑动视频数据存储
     * */
    private void runVideo(){
        while(!mStop){
            try{
                if(!mVideoList.isEmpty()){
                    byte[] temp = mVideoList.take();
                    synchronized (mLock) {
                        // A frame is copied only if it covers the whole bitmap. For a 640x480
                        // RGB_565 bitmap, getByteCount is 640*480*2 = 614400 bytes, so a shorter
                        // frame is dropped.
                        if(mBitmap != null && temp.length >= mBitmap.getByteCount()) {
                            ByteBuffer buffer = ByteBuffer.wrap(temp);
                            mBitmap.copyPixelsFromBuffer(buffer);
                        }
                    }
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    private void drawVideo(){
        while(!mStop) {
            try{
                doCaptureOrRecord();
                drawVideoBitmap();
                // The 40 ms sleep caps redraws at about 25 per second, and the broad catch keeps
                // one failing frame from ending the loop.
                SystemClock.sleep(40);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void drawVideoBitmap(){
        synchronized (mLock) {
            // Clearing mDraw suspends drawing while the worker loops keep running.
            if(!mDraw){
                return ;
            }


            Canvas canvas = null;

            //抓拍事件与推流事件分离，无需进入推流的时候进行截屏判断
            try {
                if (mSurfaceView == null || mBitmap == null) {
                    return;
                }

                SurfaceHolder hoder = mSurfaceView.getHolder();
                canvas = hoder.lockCanvas();
                if (canvas == null) {
                    return;
                }

                // With a null source rect, the whole frame is stretched to the view's size,
                // regardless of aspect ratio.
                Rect dstRect = new Rect(0, 0, mSurfaceView.getWidth(), mSurfaceView.getHeight());
                //画图像
                canvas.drawBitmap(mBitmap, null, dstRect, null);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The canvas is posted only when lockCanvas returned one, so the early returns
                // leave nothing to unlock.
                try {
                    SurfaceHolder hoder = mSurfaceView.getHolder();
                    if (hoder != null && canvas != null) {
                        hoder.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds <filesDir>/qhlink/<userId>/<mark> and creates any missing folders; for example, user
     * 7 and mark "video" give .../files/qhlink/7/video.
     */
    private String getDataDirectory(String mark){
        StringBuilder dataPath = new StringBuilder("") ;
        dataPath.append(mContext.getApplicationContext().getFilesDir() + "/qhlink/") ;
        dataPath.append(mUserId) ;
        dataPath.append("/"+mark);
        File targetFile = new File(dataPath.toString());
        if(!targetFile.exists()){
            targetFile.mkdirs() ;
        }
        return dataPath.toString();
    }

    public OperateResult doRecordImage(){
        OperateResult result = new OperateResult();
        try{
            // This only sets the target path and raises the flag; the draw thread saves later and
            // reports through onCaptureFinish, so success here means queued. The name uses the
            // latest frame stamp, e.g. device 12 at stamp 3500 gives 12_3500.jpg.
            mCaptureImagePath = getDataDirectory("capture") + "/" + mDeviceId + "_" + mCurrentStamp + ".jpg";
            mIsCapture = true;
            result.isSuccess = true;
        }catch(IllegalArgumentException ex){
            Log.e("onCapture",ex.getMessage() + "");
            ex.printStackTrace();
            result.isSuccess = false;
        }

        return result;
    }

    public OperateResult doRecordVideo(){
        OperateResult result = new OperateResult();

        String path = getDataDirectory("video") + "/" + mDeviceId ;
        // Recording is refused when there is no handle or the handle's absolute value is 510003 or
        // less; otherwise a return of 0 from startRecord counts as recording, and reasonCode
        // carries the raw return value.
        if(mVideoHandle==null || Math.abs(mVideoHandle.getHandle())<=510003L){
            result.isSuccess = false;
        }else{
            int ret = NetApi.getInstance().startRecord(path) ;
            mVideoImagePath = path + ".jpg" ;
            mIsRecordingVideo = (ret==0);
            // This flag is raised even when startRecord failed, so the draw thread still writes
            // the snapshot to <path>.jpg.
            mIsRecordVideo = true;

            result.isSuccess = mIsRecordingVideo;
            result.reasonCode = ret;
        }
        return result;
    }
    public void receiveByteData(int width,byte[] data,int len,int videoWidth,int videoHeight,int timeTamp,int frameType){
        // A timestamp of zero or less keeps the previous position, which doRecordImage uses in
        // file names.
        if(timeTamp > 0)
            mCurrentStamp = timeTamp;
        // Frame type 1001 carries no media: it requests a recording snapshot, notifies the
        // listener and returns before the position callback.
        if(frameType == 1001){
            mIsRecordVideo = true;
            if(mListener != null){
                mListener.onRecordCheck();
            }
            return ;
        }

        // Types 255 and 0 fall through to the position callback and the later checks; mIsVideoOpen
        // is cleared only when a listener is set.
        if(frameType == 255 ){
            if(mListener != null){
                mIsVideoOpen = false;
                mListener.onVideoEnd();
            }
        }
        if(frameType == 0){
            if(mListener != null){
                mListener.onVideoPlayError();
            }
        }
        if(mListener != null){
            mListener.onPlayPosition(timeTamp);
        }

        // Only types 1 and 2 with a non-zero size reach the video queue. A size change swaps the
        // bitmap under mLock, so the copy and draw threads never see a recycled one.
        if(videoWidth!=0 && videoHeight!=0 && (frameType == 1 || frameType == 2)) {
            if(mVideoWidth!=videoWidth || mVideoHeight!=videoHeight) {
                synchronized (mLock) {
                    if(mBitmap!=null && !mBitmap.isRecycled()) {
                        mBitmap.recycle();
                        mBitmap = null;
                    }
                    mBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.RGB_565);
                    mVideoWidth = videoWidth;
                    mVideoHeight = videoHeight;
                }
            }

            // onVideoStart fires once per open period, on the first type-1 frame while
            // mIsVideoOpen is false; type-2 frames alone never trigger it.
            if( (frameType == 1) && mListener != null && !mIsVideoOpen){
                mListener.onVideoStart();
                mIsVideoOpen = true;
            }
            try {
                mVideoList.put(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Audio frames with a len of 0 are dropped; otherwise the whole data array is queued, not
        // just len bytes.
        if(frameType == 3 && len >0) {
            try {
                mAudioList.put(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    public void pauseRecordPlay(){
        // Sends 1 to pause or 0 to resume according to the current flag, then flips the flag.
        int ret = NetApi.getInstance().pausePlayRecordFile(mRecordPlayIsPaused?0:1);
        mRecordPlayIsPaused = !mRecordPlayIsPaused;

        //失败时重置为未暂停
        if(ret == -1){
            mRecordPlayIsPaused = false;
        }
    }
}
