// Stand-in for the Ximalaya open SDK's HumanRecommendCategory model (not served).
package com.ximalaya.ting.android.opensdk.model.category;

import com.google.gson.annotations.SerializedName;

public class HumanRecommendCategory {

    @SerializedName("id")
    private long mCategoryId;
    @SerializedName("category_name")
    private String mCategoryName;
    @SerializedName("order_num")
    private int mOrderNum;

    public long getCategoryId() {
        return mCategoryId;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public int getOrderNum() {
        return mOrderNum;
    }
}
