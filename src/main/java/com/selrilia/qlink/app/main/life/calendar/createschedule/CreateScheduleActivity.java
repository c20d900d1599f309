/*
 * Builds a schedule from the screen's inputs and sends it to the robot. initData fills the
 * spinners and times from the extras, or from the edited schedule; the time pickers change the
 * hours and minutes. save checks the inputs, packs the weekday boxes into a bit mask and sends the
 * command on a new thread under a fresh seq. The reply comes back as a local broadcast that
 * mReceiver matches by that seq, and it decides between success and failure. The receiver is
 * registered in initReceiver and removed in onDestroy, which also disposes pending sends.
 */
package com.selrilia.qlink.app.main.life.calendar.createschedule;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.life.LifeConstant;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.life.util.DateUtil;
import com.selrilia.qlink.app.main.life.util.ScheduleDetailBean;
import com.selrilia.qlink.app.main.life.util.TaskParams;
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

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates a schedule on the selected date (extras selected_year, 0-based selected_month,
 * selected_day) or, with edit_mode, changes the one given as "parcel". Sends 1050690 (create) or
 * 1050691 (edit) with {id, start_time, end_time (ms), mode, des, repeat, content}; a reply with
 * "result":1 returns RESULT_OK.
 */
public class CreateScheduleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Spinner position i stands for mode i + 1, both when saving and, after clamping, when
     * editing.
     */
    private static final int[] MODES = {R.string.audio_warn, R.string.sing, R.string.voice_order_text_014,
            R.string.recent_use_freewalk, R.string.recent_use_horn};
    /**
     * Position 2, repeat by week, is the only choice that shows the weekday boxes.
     */
    private static final int[] REPEATS = {R.string.once, R.string.repeat_by_day, R.string.repeat_by_week,
            R.string.repeat_by_year};
    /**
     * Runs Monday to Sunday. Box i stands for bit 6 - i of content, so Monday is bit 6 and Sunday
     * is bit 0.
     */
    private static final int[] WEEK_IDS = {R.id.week_mon, R.id.week_tues, R.id.week_wen, R.id.week_thur,
            R.id.week_fri, R.id.week_sat, R.id.week_sun};

    private ImageView mBackImg;
    private Spinner mModeSpinner;
    private EditText mDesEt;
    private TextView mStartTv;
    private TextView mEndTv;
    private Spinner mRepeatSpinner;
    private LinearLayout mWeekLayout;
    private Button mSaveBtn;

    /**
     * Date of the schedule, with a 0-based month, taken from the extras or from today.
     */
    private int mYear, mMonth, mDay;
    private int mStartHour, mStartMinute, mEndHour, mEndMinute;
    private boolean mEditMode;
    private ScheduleDetailBean mSchedule;
    /**
     * Seq of the latest save; the receiver ignores responses with any other seq. It stays -1 until
     * the first save.
     */
    private long mSeq = -1;
    private CompositeDisposable mDisposable = new CompositeDisposable();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_create_schedule);
        mBackImg = (ImageView) findViewById(R.id.header_back_iv);
        mModeSpinner = (Spinner) findViewById(R.id.schedule_mode);
        mDesEt = (EditText) findViewById(R.id.schedule_des);
        mStartTv = (TextView) findViewById(R.id.schedule_start_time);
        mEndTv = (TextView) findViewById(R.id.schedule_end_time);
        mRepeatSpinner = (Spinner) findViewById(R.id.schedule_repeat);
        mWeekLayout = (LinearLayout) findViewById(R.id.schedule_week_layout);
        mSaveBtn = (Button) findViewById(R.id.schedule_save);
    }

    @Override
    protected void initListener() {
        mBackImg.setOnClickListener(this);
        mStartTv.setOnClickListener(this);
        mEndTv.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        mRepeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the by-week choice needs weekdays.
                mWeekLayout.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void initReceiver() {
        // Every response under this action reaches mReceiver, which filters them by seq.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(String.valueOf(26)));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mModeSpinner.setAdapter(textAdapter(MODES));
        mRepeatSpinner.setAdapter(textAdapter(REPEATS));
        Calendar now = Calendar.getInstance();
        Bundle b = getIntent().getExtras();
        // Each missing extra falls back to today's value, one field at a time.
        mYear = b != null && b.containsKey("selected_year") ? b.getInt("selected_year") : now.get(Calendar.YEAR);
        mMonth = b != null && b.containsKey("selected_month") ? b.getInt("selected_month") : now.get(Calendar.MONTH);
        mDay = b != null && b.containsKey("selected_day") ? b.getInt("selected_day") : now.get(Calendar.DAY_OF_MONTH);
        mEditMode = b != null && b.getBoolean("edit_mode", false);
        mSchedule = b == null ? null : (ScheduleDetailBean) b.getParcelable("parcel");
        setTitleText(mEditMode ? R.string.schedule_edit : R.string.schedule_create);
        // Edit values are loaded only when both edit_mode and the parcel are present.
        if (mEditMode && mSchedule != null) {
            Calendar start = Calendar.getInstance();
            // Only the hour and minute of the stored times are kept; the day comes from the
            // extras.
            start.setTimeInMillis(mSchedule.getStart_time());
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(mSchedule.getEnd_time());
            mStartHour = start.get(Calendar.HOUR_OF_DAY);
            mStartMinute = start.get(Calendar.MINUTE);
            mEndHour = end.get(Calendar.HOUR_OF_DAY);
            mEndMinute = end.get(Calendar.MINUTE);
            // Clamps the stored mode into the spinner's range. Mode 0 gives min(5, 0) - 1 = -1,
            // which is raised to position 0; mode 9 gives 5 - 1 = 4; mode 3 gives 2.
            mModeSpinner.setSelection(Math.max(0, Math.min(MODES.length, mSchedule.getMode()) - 1));
            mRepeatSpinner.setSelection(Math.max(0, Math.min(REPEATS.length, mSchedule.getRepeat()) - 1));
            mDesEt.setText(mSchedule.getDes());
            // Unpacks bit 6 - i of content into box i, so content 68 (bits 6 and 2) checks Monday
            // and Friday.
            for (int i = 0; i < 7; i++) {
                ((CheckBox) findViewById(WEEK_IDS[i])).setChecked((mSchedule.getContent() >> (6 - i) & 1) == 1);
            }
        } else {
            // A new schedule defaults to the next full hour, lasting one hour: at 14:35 that gives
            // 15:00 to 16:00, and at 23:10 it wraps to 0:00 to 1:00. At 22:xx the end is capped at
            // 23:00, equal to the start, so save refuses until a time is changed.
            mStartHour = (now.get(Calendar.HOUR_OF_DAY) + 1) % 24;
            mStartMinute = 0;
            mEndHour = Math.min(23, mStartHour + 1);
            mEndMinute = 0;
        }
        showTimes();
    }

    /**
     * The texts keep the order of ids, so a spinner position equals the index in the array.
     */
    private ArrayAdapter<String> textAdapter(int[] ids) {
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = getString(ids[i]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, texts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private void showTimes() {
        mStartTv.setText(DateUtil.timeStamp2Date(startTime()));
        mEndTv.setText(DateUtil.timeStamp2Date(endTime()));
    }

    private long startTime() {
        // The 0-based month becomes 1-based for date2TimeStamp. Both times use the same day, so a
        // span that crosses midnight fails the end-after-start check in save.
        return DateUtil.date2TimeStamp(mYear, mMonth + 1, mDay, mStartHour, mStartMinute);
    }

    private long endTime() {
        return DateUtil.date2TimeStamp(mYear, mMonth + 1, mDay, mEndHour, mEndMinute);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_iv:
                finish();
                break;
            case R.id.schedule_start_time:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        mStartHour = hourOfDay;
                        mStartMinute = minute;
                        showTimes();
                    }
                }, mStartHour, mStartMinute, true).show();
                break;
            case R.id.schedule_end_time:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        mEndHour = hourOfDay;
                        mEndMinute = minute;
                        showTimes();
                    }
                }, mEndHour, mEndMinute, true).show();
                break;
            case R.id.schedule_save:
                save();
                break;
        }
    }

    private void save() {
        // The checks run in this order and stop at the first failure: description, time order,
        // network.
        if (TextUtils.isEmpty(mDesEt.getText().toString().trim())) {
            showToast(getString(R.string.schedule_des_empty));
            return;
        }
        if (endTime() <= startTime()) {
            showToast(getString(R.string.schedule_time_error));
            return;
        }
        if (!LifeUtil.getNetworkStatus(this)) {
            showToast(getString(R.string.network_error));
            return;
        }
        // Weekday mask: Monday and Friday checked give 1 << 6 | 1 << 2 = 68. It is built whichever
        // repeat is chosen.
        int content = 0;
        for (int i = 0; i < 7; i++) {
            if (((CheckBox) findViewById(WEEK_IDS[i])).isChecked()) {
                content |= 1 << (6 - i);
            }
        }
        final Map<String, Object> params = new HashMap<>();
        // The id is sent only when editing a known schedule.
        if (mEditMode && mSchedule != null) {
            params.put("id", mSchedule.getId());
        }
        params.put("start_time", startTime());
        params.put("end_time", endTime());
        // Spinner positions are 0-based, while the robot's mode and repeat values are 1-based.
        params.put("mode", mModeSpinner.getSelectedItemPosition() + 1);
        params.put("des", mDesEt.getText().toString().trim());
        params.put("repeat", mRepeatSpinner.getSelectedItemPosition() + 1);
        params.put("content", content);
        final int type = mEditMode ? 1050691 : 1050690;
        // Stored before sending so that the receiver can match the reply.
        mSeq = AndroidUtil.getSEQ();
        showDialog();
        mDisposable.add(Flowable.just(type).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer cmd) throws Exception {
                TaskParams taskParams = new TaskParams();
                taskParams.setCmd(cmd);
                return LifeUtil.sendCmd(taskParams, LifeConstant.CURRENT_UID, mSeq, params);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer ret) throws Exception {
                        // A nonzero send code is shown as a failure with its error text.
                        if (ret != 0) {
                            onFailed(ErrorMsgManager.getString(CreateScheduleActivity.this, ret));
                        }
                    }
                }));
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JniResponse response = intent.getParcelableExtra("response");
            // Responses to other requests use the same action and are told apart by seq.
            if (response == null || response.getSeq() != mSeq) {
                return;
            }
            // A nonzero result fails before the payload is read; otherwise the payload's own
            // result decides.
            if (response.getResult() != 0) {
                onFailed(ErrorMsgManager.getString(CreateScheduleActivity.this, response.getResult()));
            } else if (LifeUtil.parseBoolResult((SettingParams) response.getObj())) {
                onSuccess();
                showToast(getString(R.string.schedule_save_success));
                // Set before finish so that a caller that started this screen for a result
                // receives it.
                CreateScheduleActivity.this.setResult(RESULT_OK);
                finish();
            } else {
                onFailed(getString(R.string.schedule_save_failed));
            }
        }
    };

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the receiver and clearing the disposables stops late replies and send
        // results from reaching a finished screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        mDisposable.clear();
    }
}
