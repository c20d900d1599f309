package com.selrilia.qlink.entity;

import java.util.List;

/**
 * Banner reply of the circle, life and app-market servers. Built by Gson: the field names are the
 * JSON keys. The circle and life servers send the list as "data", the market as "bannerList".
 */
public class BannerPicBean {
    private List<BannerListBean> data;
    private List<BannerListBean> bannerList;

    public List<BannerListBean> getData() {
        return data;
    }

    public List<BannerListBean> getBannerList() {
        return bannerList;
    }

    /**
     * One banner: its picture, a text, what a tap opens (type) and the address to open.
     */
    public static class BannerListBean {
        private String banner_image;
        private String describ;
        private String type;
        private String url;
        private String link;

        public String getBanner_image() {
            return banner_image;
        }

        public String getDescrib() {
            return describ;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getLink() {
            return link;
        }

        @Override
        public String toString() {
            return "BannerListBean{banner_image=" + banner_image + ", describ=" + describ + ", type=" + type
                    + ", url=" + url + ", link=" + link + "}";
        }
    }
}
