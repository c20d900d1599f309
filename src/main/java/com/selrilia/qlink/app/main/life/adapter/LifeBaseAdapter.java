package com.selrilia.qlink.app.main.life.adapter;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * List adapter base with a typed view lookup.
 */
public abstract class LifeBaseAdapter extends BaseAdapter {

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
