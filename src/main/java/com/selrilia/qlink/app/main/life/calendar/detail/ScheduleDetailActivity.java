/*
 * Shows one schedule entry passed in through launch extras: the task type, its description, the
 * date with the start-end time range, and the repeat rule, with weekday buttons highlighted for
 * weekly repeats. initView binds the views, initListener wires the back and edit clicks, and
 * initData reads the extras before setView fills the views, so the views must be bound before
 * initData runs. Edit passes the same extras plus an edit flag to CreateScheduleActivity. A
 * successful result from that screen closes this one with RESULT_OK, so its caller learns that the
 * schedule changed.
 */
package com.selrilia.qlink.app.main.life.calendar.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.life.calendar.CalendarActivity;
import com.selrilia.qlink.app.main.life.calendar.createschedule.CreateScheduleActivity;
import com.selrilia.qlink.app.main.life.util.DateUtil;
import com.selrilia.qlink.app.main.life.util.ScheduleDetailBean;
import com.selrilia.qlink.entity.DACode;
import com.selrilia.qlink.util.DataStatisticsUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ToastUtil;

public class ScheduleDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgBack;
    private TextView titleName;
    private TextView jobTv;
    private TextView jobContentTv;
    private TextView timeTv;
    private TextView repeatTv;
    private Button btnEdit;
    private LinearLayout mRepeatLayout;
    private Button btnMonday;
    private Button btnTuesday;
    private Button btnWednesday;
    private Button btnThursday;
    private Button btnFriday;
    private Button btnSaturday;
    private Button btnSunday;
    /**
     * Schedule read from the "parcel" extra and forwarded unchanged to the editor on edit.
     */
    private ScheduleDetailBean mScheduleDetailBean;
    /**
     * The date the entry was opened for, passed back to the editor as is; the month is zero-based,
     * because setView adds 1 before showing it.
     */
    private int mSelectedYear;
    private int mSelectedMonth;
    private int mSelectedDay;

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_schedule_detail);
        imgBack = (ImageView) findViewById(R.id.header_back_iv);
        titleName = (TextView) findViewById(R.id.header_title_tv);
        jobTv = (TextView) findViewById(R.id.tvJob);
        jobContentTv = (TextView) findViewById(R.id.tvJobContent);
        timeTv = (TextView) findViewById(R.id.tvTime);
        repeatTv = (TextView) findViewById(R.id.tvRepeat);
        btnEdit = (Button) findViewById(R.id.btn_editTask);
        titleName.setVisibility(View.VISIBLE);
        titleName.setText(getString(R.string.schedule_detial));

        btnMonday = (Button) findViewById(R.id.mon);
        btnTuesday = (Button) findViewById(R.id.tues);
        btnWednesday = (Button) findViewById(R.id.wen);
        btnThursday = (Button) findViewById(R.id.thur);
        btnFriday = (Button) findViewById(R.id.fri);
        btnSaturday = (Button) findViewById(R.id.sat);
        btnSunday = (Button) findViewById(R.id.sun);
        mRepeatLayout = (LinearLayout) findViewById(R.id.repeat_layout);
    }

    @Override
    protected void initListener() {
        imgBack.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The launching intent must carry extras that include a "parcel" bean, since setView reads
        // the bean straight away; a missing int key reads as 0.
        Bundle bundle = getIntent().getExtras();
        mSelectedYear = bundle.getInt("selected_year");
        mSelectedMonth = bundle.getInt("selected_month");
        mSelectedDay = bundle.getInt("selected_day");
        mScheduleDetailBean = bundle.getParcelable("parcel");
        setView();
    }

    private void setView(){
        // Both timestamps are formatted by DateUtil and later joined with a hyphen after the date.
        String startTime = DateUtil.timeStamp2Date(mScheduleDetailBean.getStart_time());
        String endTime = DateUtil.timeStamp2Date(mScheduleDetailBean.getEnd_time());
        String job = "";
        // Maps the mode code to a task label. An unknown mode leaves the label empty and shows an
        // error toast, but the remaining fields are still filled in.
        switch (mScheduleDetailBean.getMode()) {
            case 1:
                job = getString(R.string.audio_warn);
                break;
            case 2:
                job = getString(R.string.sing);
                break;
            case 3:
                job = getString(R.string.voice_order_text_014);
                break;
            case 4:
                job = getString(R.string.recent_use_freewalk);
                break;
            case 5:
                job = getString(R.string.recent_use_horn);
                break;
            default:
                Log.e("YHW","should not here");
                ToastUtil.show(getBaseContext(),getString(R.string.get_data_error));
                break;
        }
        jobTv.setText(job);
        jobContentTv.setText(mScheduleDetailBean.getDes());
        // Example: with mSelectedMonth 0 the month is shown as 1, followed by the day and then
        // "start-end".
        timeTv.setText(mSelectedYear + getString(R.string.year)  + (mSelectedMonth + 1) + getString(R.string.month) + mSelectedDay +getString(R.string.day) + startTime + "-" + endTime);

        // Hidden by default, so only the weekly case (3) shows the weekday row; a repeat value
        // outside 1 to 4 leaves repeatTv with its layout text.
        showRepeatLayout(false);
        switch (mScheduleDetailBean.getRepeat()){
            case 1:
                repeatTv.setText(getString(R.string.once));
                break;
            case 2:
                repeatTv.setText(getString(R.string.repeat_by_day));
                break;
            case 3:
                repeatTv.setText(R.string.repeat_by_week);
                // For weekly repeats, content holds a seven-bit weekday mask, which is decoded
                // into per-day flags.
                setWeekDayView(getWeekSelectedArray(mScheduleDetailBean.getContent()));
                showRepeatLayout(true);
                break;
            case 4:
                repeatTv.setText(getString(R.string.repeat_by_year));
                break;
        }
    }

    /**
     * Expects at least seven entries, with index 0 for Monday through 6 for Sunday. Only selected
     * days are coloured blue and none are reset, so unselected days keep the colour set by the
     * layout.
     */
    public void setWeekDayView(int[] selectedDays) {
        for (int i = 0; i < 7; i++) {
            if(selectedDays[i] > 0) {
                switch (i) {
                    case 0:
                        btnMonday.setTextColor(ContextCompat.getColor(this,R.color.blueText));
                        break;
                    case 1:
                        btnTuesday.setTextColor(ContextCompat.getColor(this,R.color.blueText));
                        break;
                    case 2:
                        btnWednesday.setTextColor(ContextCompat.getColor(this,R.color.blueText));
                        break;
                    case 3:
                        btnThursday.setTextColor(ContextCompat.getColor(this,R.color.blueText));
                        break;
                    case 4:
                        btnFriday.setTextColor(ContextCompat.getColor(this,R.color.blueText));
                        break;
                    case 5:
                        btnSaturday.setTextColor(ContextCompat.getColor(this,R.color.blueText));
                        break;
                    case 6:
                        btnSunday.setTextColor(ContextCompat.getColor(this,R.color.blueText));
                        break;
                }
            }
        }
    }

    // Bit 6 of content maps to index 0 (Monday), bit 0 to index 6 (Sunday).
    private int[] getWeekSelectedArray(int content){
        // Shift binds tighter than the mask, so each entry is (content >> (6-i)) & 1 and bits
        // above 6 are ignored. Example: content 65 (binary 1000001) gives index 0 = 1 and index 6
        // = 1, meaning Monday and Sunday.
        int[] selectedDays = new int[7];
        for(int i = 0; i <= 6; i++)
        {
            selectedDays[i] = (content >> (6-i) & 1);
        }
        return selectedDays;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden row takes no space; nothing happens if the layout
     * was not found.
     */
    public void showRepeatLayout(boolean isShow) {
        if (mRepeatLayout != null) {
            mRepeatLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back_iv:
                finish();
                break;
            case R.id.btn_editTask:
                // The edit tap is recorded before the network check, so it is counted even when
                // the editor is not opened.
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_RICHENG, DACode.FUNCTION_RICHENG_XIUGAI, this);

                // Editing needs the network; when it is unavailable the user gets a toast and
                // stays on this screen.
                if (!LifeUtil.getNetworkStatus(this)) {
                    ToastUtil.show(this, getString(R.string.network_error));
                    return;
                }
                // Same keys that initData reads, so the editor receives this entry's date and
                // bean, plus edit_mode set to true.
                Bundle bundle = new Bundle();
                bundle.putInt("selected_year", mSelectedYear);
                bundle.putInt("selected_month", mSelectedMonth);
                bundle.putInt("selected_day", mSelectedDay);
                bundle.putParcelable("parcel",mScheduleDetailBean);
                bundle.putBoolean("edit_mode",true);
                Intent intent = new Intent(this,CreateScheduleActivity.class);
                intent.putExtras(bundle);
                // The request code is shared with CalendarActivity and checked again in
                // onActivityResult.
                startActivityForResult(intent, CalendarActivity.CREATE_SCHEDULE_REQUEST);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit closes this screen and passes RESULT_OK upward; a cancelled edit
        // leaves the old details on display.
        if (CalendarActivity.CREATE_SCHEDULE_REQUEST == requestCode && RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void saveData(Bundle savetBundle) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
