package com.selrilia.qlink.app.main.me.wxpay;

/**
 * One package (plan) shown by PackageAdapter; selected marks the chosen one.
 */
public class PackageItem {
    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
