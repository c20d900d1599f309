/*
 * Records a voice message while the button is held and reports the outcome to an OnRecordListener.
 * A press asks the listener for permission, starts RecordManager and shows a dialog that the back
 * key cannot close. Move events and a once-per-second timer both feed changeState, which switches
 * between sending and cancelling and shows either the volume level or a countdown. Release or
 * cancel runs recordResult, which stops the timer, closes the dialog and either hands the file to
 * the listener or discards it. setOnRecordListener must be called before the first touch, because
 * ACTION_DOWN calls the listener without a null check.
 */
package com.selrilia.qlink.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.manager.MediaPlayerManager;
import com.selrilia.qlink.manager.RecordManager;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ScreenUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class RecordButtonView extends AppCompatButton {

    private static final String TAG = "RecordView";


    /**
     * Callbacks for one press. onPermission is asked on each ACTION_DOWN, and false keeps
     * recording from starting. onRecord gets the file path and the length in milliseconds.
     * onCancel gets a message to show when the take is too short.
     */
    public interface OnRecordListener {

        boolean onPermission();

        void onRecord(View view, String path, long time);

        void onCancel(View view, String message);
    }

    /**
     * mState always holds one of these three. Only STATE_SEND at release leads to onRecord or
     * onCancel; any other state discards the take.
     */
    public static final int STATE_NORMAL = 1;
    public static final int STATE_SEND = 2;
    public static final int STATE_CANCEL = 3;
    /**
     * Recording limit in milliseconds. changeState ends the take once less than one whole second
     * of it remains.
     */
    public static final int MAX_RECORD_TIME = 30000;

    private Context mContext;
    private RecordManager mRecordManager;
    private Dialog mDialog;


    private int mState;

    private int mRadius = ScreenUtil.dip2px(40);

    /**
     * Volume frames, seven in all. getVoiceLevel is passed that length and its result is used
     * directly as an index, so it must fall in 0..6.
     */
    private int[] mRedIds = {
            R.mipmap.icon_record_v1, R.mipmap.icon_record_v2, R.mipmap.icon_record_v3, R.mipmap.icon_record_v4
            , R.mipmap.icon_record_v5, R.mipmap.icon_record_v6, R.mipmap.icon_record_v7
    };

    private ImageView mMicIv, mVoiceIv;
    private TextView mTimeTv, mTipTv;


    /**
     * Timer from startCountDown, kept so that recordResult or a new start can dispose it.
     */
    private Disposable mDisposable;
    private OnRecordListener mOnRecordListener;
    /**
     * Result of onPermission for the current press, read by later MOVE events and by the too-short
     * message.
     */
    private boolean isPermission;

    public RecordButtonView(Context context) {
        this(context, null);
    }

    public RecordButtonView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        createDialog();
        mRecordManager = RecordManager.getInstance(mContext);
        mState = STATE_NORMAL;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Center in the view's own coordinates, recomputed whenever the bounds change.
            // canRecord measures each touch against it.
            final int width = right - left, height = bottom - top;
            mCenterX = width / 2;
            mCenterY = height / 2;
            mRadius = Math.min(width, height) / 4;
        }
    }

    private int mCenterX, mCenterY;//中心点
    private float mLastX, mLastY;//最新点

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i(TAG, "onTouchEvent,action=" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Without permission no recording was started, so the state stays STATE_NORMAL.
                if (!isPermission) {
                    break;
                }
                if (!changeState(event.getX(), event.getY())) {
                    // changeState has already called recordResult and reset the state here. The
                    // event is relabelled as a cancel and returned unhandled.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Asked on every press. A refusal still returns true, so the rest of the gesture
                // arrives with state STATE_NORMAL and the release only calls cancelRecord.
                isPermission = mOnRecordListener.onPermission();
                if (!isPermission) {
                    break;
                }

                MediaPlayerManager.getInstance().close();
                mMicIv.setImageResource(R.mipmap.icon_record);
                mTipTv.setText(R.string.qh_slide_up_to_cancel);
                // The press must land within 300 px left or right and 30 px above or below the
                // center, and startRecord must succeed. With center (200, 40), a touch at (450,
                // 60) passes (offsets 250 and 20), but one at (520, 60) fails (320). Returning
                // false from ACTION_DOWN means the view gets no more events of that gesture.
                if (canRecord(event.getX(), event.getY()) && mRecordManager.startRecord()) {
                    mState = STATE_SEND;
                    showDialog();
                    setSelected(true);
                    startCountDown();
                    // Stored so that the timer can re-run changeState at the last known point when
                    // no MOVE events arrive.
                    mLastX = event.getX();
                    mLastY = event.getY();
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ends the take whether the finger lifts or the gesture is taken away.
                recordResult();
                break;
        }
        return true;
    }

    /**
     * 是否在可录音范围内
     */
    private boolean canRecord(float x, float y) {
        // A rectangle test, not a circle. The offsets are truncated to int, so an offset of 300.9
        // still counts as 300.
        int disX = (int) Math.abs(x - mCenterX);
        int disY = (int) Math.abs(y - mCenterY);
        return (300 >= disX) && (30 >= disY);
    }

    /**
     * 切换状态
     */
    private boolean changeState(float x, float y) {
        if (canRecord(x, y)) {//仍在可录制范围内
            // Whole seconds left, truncated. With 21500 ms recorded, (30000 - 21500) / 1000 = 8,
            // so the countdown shows 8. From 29001 ms on, the result is 0 and the take ends.
            int time = (int) ((MAX_RECORD_TIME - mRecordManager.getRecordTime()) / 1000);
            if (time <= 0) {
                // Finishes the take from in here. The MOVE handler reacts to the false result; the
                // timer ignores it, but recordResult has already disposed the timer.
                recordResult();
                return false;
            }

            // Under ten seconds left, the icons give way to the number of seconds; otherwise the
            // mic and the current volume frame are shown.
            if (time < 10) {
                mMicIv.setVisibility(GONE);
                mVoiceIv.setVisibility(GONE);
                mTimeTv.setVisibility(VISIBLE);
                mTimeTv.setText(String.valueOf(time));
            } else {
                mMicIv.setVisibility(VISIBLE);
                mVoiceIv.setVisibility(VISIBLE);
                mTimeTv.setVisibility(GONE);
                mMicIv.setImageResource(R.mipmap.icon_record);
                mVoiceIv.setVisibility(VISIBLE);
                int index = mRecordManager.getVoiceLevel(mRedIds.length);
                int redId = mRedIds[index];
                mVoiceIv.setImageResource(redId);
            }
            mTipTv.setText(R.string.qh_slide_up_to_cancel);
            mState = STATE_SEND;
        } else {
            // Outside the area the take is marked for cancel. Moving back inside restores
            // STATE_SEND, so only the position at release decides the outcome.
            mMicIv.setVisibility(VISIBLE);
            mVoiceIv.setVisibility(GONE);
            mTimeTv.setVisibility(GONE);
            mMicIv.setImageResource(R.mipmap.icon_record_cancel);
            mTipTv.setText(R.string.qh_release_to_cancel);
            mState = STATE_CANCEL;
        }
        // Every call, timer ticks included, keeps the latest point.
        mLastX = x;
        mLastY = y;
        return true;
    }

    /**
     * 结束录制
     */
    private void recordResult() {
        setSelected(false);
        dismissDialog();
        // The timer is disposed before the outcome is decided, so no later tick can call
        // changeState and set STATE_SEND again.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable = null;
        }

        // With no listener, or outside STATE_SEND, the recording is cancelled. Otherwise a
        // getRealTime under 1000 ms, for example 800, goes to onCancel, and 1000 or more goes to
        // onRecord with the path read before stopRecord.
        if (mOnRecordListener != null && mState == STATE_SEND) {
            final String path = mRecordManager.getRecordPath();
            mRecordManager.stopRecord();
            long time = mRecordManager.getRealTime();
            if (time < 1000) {
                if (isPermission) {
                    mOnRecordListener.onCancel(this, getResources().getString(R.string.qh_message_too_short));
                }

            } else {
                mOnRecordListener.onRecord(this, path, time);
            }
        } else {
            mRecordManager.cancelRecord();
        }
        // The state is reset, so a second UP or CANCEL only calls cancelRecord.
        mState = STATE_NORMAL;
    }

    private void createDialog() {
        // Built once in the constructor and reused for every take. setCancelable(false) keeps the
        // back key from closing it, so only dismissDialog closes it.
        mDialog = new Dialog(mContext, R.style.RecordDialogStyle);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_record, null);
        mMicIv = view.findViewById(R.id.dialog_record_mic_iv);
        mVoiceIv = view.findViewById(R.id.dialog_record_voice_iv);
        mTimeTv = view.findViewById(R.id.dialog_record_time_tv);
        mTipTv = view.findViewById(R.id.dialog_record_tv);

        mTimeTv.setVisibility(GONE);
        mDialog.setContentView(view);
        mDialog.setCancelable(false);
    }

    private void showDialog() {
        // Resets the dialog to the mic and volume layout, since the previous take may have ended
        // on the countdown or cancel layout.
        mMicIv.setVisibility(VISIBLE);
        mVoiceIv.setVisibility(VISIBLE);
        mTimeTv.setVisibility(GONE);
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 开始录制后，不论手指位置在哪都要一直录制，直到抬起手指结束
     * 上面的MotionEvent也只能接收到触点在视图范围内的Move事件，如果移出视图范围将收不到Move事件，导致一直不能自动结束录制
     * 故开启一个倒计时
     */
    private void startCountDown() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable = null;
        }

        // Emits one tick at once and then one every second on the main thread. 30000 ticks is far
        // beyond the limit, so changeState ends the take, not the range running out.
        mDisposable = Flowable.intervalRange(0, MAX_RECORD_TIME, 0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        changeState(mLastX, mLastY);
                    }
                });
    }

    /**
     * Replaces any earlier listener. It must be set before the first press.
     */
    public void setOnRecordListener(OnRecordListener listener) {
        mOnRecordListener = listener;
    }
}
