package com.selrilia.qlink.app.main.life.Market.view;

import com.selrilia.qlink.view.BannerLayout;

import java.util.List;
import java.util.Map;

/**
 * What AppMarketPresenter asks of the market screen.
 */
public interface IAppMarketView {
    BannerLayout getBannerView();

    void setListData(List<Map<String, String>> list);
}
