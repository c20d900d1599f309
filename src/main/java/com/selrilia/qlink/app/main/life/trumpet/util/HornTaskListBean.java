/*
 * Holds one page of horn tasks with the overall task count, plus the Parcelable TaskBean that
 * screens pass to each other through intents. TaskBean writes its fields to a parcel in a fixed
 * order, and its parcel constructor reads them back in that same order. The horn names are
 * flattened into a count followed by id and name pairs.
 */
package com.selrilia.qlink.app.main.life.trumpet.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of horn tasks and the number of tasks in all.
 */
public class HornTaskListBean {
    /**
     * Count across all pages; it can be larger than list.size().
     */
    private int total_count;
    private List<TaskBean> list = new ArrayList<>();

    public List<TaskBean> getList() {
        return list;
    }

    public int getTotal_count() {
        return total_count;
    }

    /**
     * A horn task: its horns ("id|id|.." in content, names in horn_names), start and end (ms),
     * play mode offset and repeat (1-based indexes of Constant.TASK_PLAY_MODE / TASK_REPEAT_DAYS),
     * touch (0 = starts by itself at its time, else the touch that starts it) and state (1 = the
     * projector is switched on).
     */
    public static class TaskBean implements Parcelable {
        private int id;
        private String content = "";
        private HornTaskNameListBean horn_names = new HornTaskNameListBean();
        private long start_time;
        private long end_time;
        /**
         * Both start at 1, so a new task has the first play mode and the first repeat entry
         * selected.
         */
        private int offset = 1;
        private int repeat = 1;
        /**
         * Defaults to 0, so a new task starts by itself, and state 0 keeps the projector off.
         */
        private int touch;
        private int state;

        public TaskBean() {
        }

        protected TaskBean(Parcel in) {
            id = in.readInt();
            content = in.readString();
            // The number of id and name pairs that follow, as written by writeToParcel.
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                // Appends to the empty list made by the field initializer, so the pairs come back
                // in the order they were written.
                horn_names.getList().add(new HornTaskNameListBean.HornBean(in.readInt(), in.readString()));
            }
            start_time = in.readLong();
            end_time = in.readLong();
            offset = in.readInt();
            repeat = in.readInt();
            touch = in.readInt();
            state = in.readInt();
        }

        public static final Creator<TaskBean> CREATOR = new Creator<TaskBean>() {
            @Override
            public TaskBean createFromParcel(Parcel in) {
                return new TaskBean(in);
            }

            @Override
            public TaskBean[] newArray(int size) {
                return new TaskBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match TaskBean(Parcel) field by field; a new field has to go at
            // the same place in both, or every later read shifts.
            dest.writeInt(id);
            dest.writeString(content);
            // Goes through the getter, so a null horn_names writes a count of 0 and no pairs.
            List<HornTaskNameListBean.HornBean> horns = getHornTaskNameListBean().getList();
            dest.writeInt(horns.size());
            for (HornTaskNameListBean.HornBean horn : horns) {
                dest.writeInt(horn.getId());
                dest.writeString(horn.getName());
            }
            dest.writeLong(start_time);
            dest.writeLong(end_time);
            dest.writeInt(offset);
            dest.writeInt(repeat);
            dest.writeInt(touch);
            dest.writeInt(state);
        }

        public int getId() {
            return id;
        }

        public String getContent() {
            // Never returns null; a null content is read as an empty string.
            return content == null ? "" : content;
        }

        public HornTaskNameListBean getHornTaskNameListBean() {
            // When horn_names is null, a new empty object is returned each time, and horns added
            // to it are not stored in the task.
            return horn_names == null ? new HornTaskNameListBean() : horn_names;
        }

        public long getStart_time() {
            return start_time;
        }

        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public int getRepeat() {
            return repeat;
        }

        public void setRepeat(int repeat) {
            this.repeat = repeat;
        }

        public int getTouch() {
            return touch;
        }

        public void setTouch(int touch) {
            this.touch = touch;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
