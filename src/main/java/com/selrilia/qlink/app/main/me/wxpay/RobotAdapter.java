package com.selrilia.qlink.app.main.me.wxpay;

/**
 * Robot list of the member screen, named only as the type of IMemberView.getAdapter(). No screen
 * in the app builds one: OrderListActivity returns null for it.
 */
public class RobotAdapter {
}
