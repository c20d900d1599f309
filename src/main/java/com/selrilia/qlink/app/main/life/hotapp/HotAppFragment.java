/*
 * Shows app tiles in a GridView and reports taps back to a listener by position. The adapter and
 * the tile list are set separately, and a tap at position n hands over mData.get(n). So the
 * adapter must show the same list in the same order.
 */
package com.selrilia.qlink.app.main.life.hotapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.adapter.DataAdapter;
import com.selrilia.qlink.app.main.life.adapter.ImageData;

import java.util.ArrayList;

/**
 * A grid of app tiles; a tap hands the tile's ImageData to the click listener.
 */
public class HotAppFragment extends Fragment {
    private ArrayList<ImageData> mData;
    private DataAdapter mAdapter;
    private DataAdapter.OnClickListener<ImageData> mListener;

    /**
     * Returns a new fragment holding the list; the fragment it is called on keeps its own list.
     */
    public HotAppFragment newInstance(ArrayList<ImageData> data) {
        HotAppFragment fragment = new HotAppFragment();
        fragment.mData = data;
        return fragment;
    }

    /**
     * Only attached in onCreateView, so it must be set before the view is created.
     */
    public void setAdapter(DataAdapter adapter) {
        mAdapter = adapter;
    }

    public void setOnClickListener(DataAdapter.OnClickListener<ImageData> listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_app, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.hot_app_grid);
        if (mAdapter != null) {
            gridView.setAdapter(mAdapter);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The listener is read at tap time, so it may be set later. Taps with no listener,
                // no list or a position past the list's end are ignored.
                if (mListener != null && mData != null && position < mData.size()) {
                    mListener.onClicks(mData.get(position));
                }
            }
        });
        return view;
    }
}
