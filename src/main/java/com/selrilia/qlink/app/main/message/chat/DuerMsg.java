/*
 * Gson model of a reply. result holds bot_id and views; each view has a url, content, and a list
 * of items with url, title, summary and image. Any key missing from the JSON leaves its field
 * null. Each toString includes the toString of the level below it.
 */
package com.selrilia.qlink.app.main.message.chat;

import java.util.List;

/**
 * 小尤(百度)回复内容，由JsonUtil.getDuer用Gson解析，字段名即JSON键名
 */
public class DuerMsg {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "DuerMsg{result=" + result + "}";
    }

    public static class ResultBean {
        /**
         * Keeps the underscore because Gson matches field names to JSON keys when no annotation
         * renames them.
         */
        private String bot_id;
        private List<ViewsBean> views;

        public String getBot_id() {
            return bot_id;
        }

        public List<ViewsBean> getViews() {
            return views;
        }

        @Override
        public String toString() {
            return "ResultBean{bot_id=" + bot_id + ",views=" + views + "}";
        }

        public static class ViewsBean {
            private String url;
            private String content;
            /**
             * Null when the JSON has no list, so callers must check before iterating.
             */
            private List<ListBean> list;

            public String getUrl() {
                return url;
            }

            public String getContent() {
                return content;
            }

            public List<ListBean> getList() {
                return list;
            }

            @Override
            public String toString() {
                return "ViewsBean{url=" + url + ",content=" + content + ",list=" + list + "}";
            }

            public static class ListBean {
                private String url;
                private String title;
                private String summary;
                private String image;

                public String getUrl() {
                    return url;
                }

                public String getTitle() {
                    return title;
                }

                public String getSummary() {
                    return summary;
                }

                public String getImage() {
                    return image;
                }

                @Override
                public String toString() {
                    // Summary and image are left out of this text.
                    return "ListBean{url=" + url + ",title=" + title + "}";
                }
            }
        }
    }
}
