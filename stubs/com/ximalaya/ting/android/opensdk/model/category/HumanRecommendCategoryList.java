// Stand-in for the Ximalaya open SDK's HumanRecommendCategoryList model (not served).
package com.ximalaya.ting.android.opensdk.model.category;

import java.util.List;

public class HumanRecommendCategoryList {

    private List<HumanRecommendCategory> mCategories;

    public HumanRecommendCategoryList(List<HumanRecommendCategory> categories) {
        mCategories = categories;
    }

    public List<HumanRecommendCategory> getCategories() {
        return mCategories;
    }
}
