package com.selrilia.qlink.entity;

import java.util.List;

/**
 * Reply of the update server: the released versions. Built by Gson: the field names are the JSON
 * keys.
 */
public class UpdateInfoBean {
    private List<RecordListBean> recordList;

    public List<RecordListBean> getRecordList() {
        return recordList;
    }

    /**
     * One release: its version name, what it brings and where its apk is.
     */
    public static class RecordListBean {
        private String version;
        private String describ;
        private String apk;

        public String getVersion() {
            return version;
        }

        public String getDescrib() {
            return describ;
        }

        public String getApk() {
            return apk;
        }
    }
}
