/*
 * Binds a list of string-keyed maps to album rows for a list view. getView inflates
 * albums_list_item only when no recycled view is given, and keeps the five child views in a
 * MyHolder stored as the view's tag. It then fills the four text fields and loads albumImg through
 * GlideApp.
 */
package com.selrilia.qlink.app.main.life.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.manager.GlideApp;

import java.util.HashMap;
import java.util.List;

public class XimalayaMoreAdapter extends LifeBaseAdapter{
	List<HashMap<String, Object>> data ;
	Context context;

	public XimalayaMoreAdapter(List<HashMap<String, Object>> data,
			Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the view shows nothing.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to a row only while the list order
		// is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		// The layout is inflated and its children looked up only for a fresh view; a recycled view
		// already carries its holder in the tag.
		if (convertView == null) {
			holder = new MyHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.albums_list_item, null);
			holder.albumImg = (ImageView) $(convertView, R.id.iv_albumImg);
			holder.albumTitle = (TextView) $(convertView, R.id.tv_album_title);
			holder.albumInfo = (TextView) $(convertView, R.id.tv_album_info);
			holder.albumCount = (TextView) $(convertView, R.id.tv_album_count);
			holder.albumTime = (TextView) $(convertView, R.id.tv_album_time);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		
		// Each value is cast to String, so map entries under these keys must hold strings or null.
		holder.albumTitle.setText((String)data.get(position).get("albumTitle"));
		
		holder.albumInfo.setText((String)data.get(position).get("albumInfo"));
		
		holder.albumCount.setText((String)data.get(position).get("albumCount"));
		
		holder.albumTime.setText((String)data.get(position).get("albumTime"));
		String albumImg =	(String) data.get(position).get("albumImg");
		//直接显示
		if(!TextUtils.isEmpty(albumImg)){
			GlideApp.with(context).load(albumImg).placeholder(R.mipmap.ic_launcher).into(holder.albumImg);
		} else {
			GlideApp.with(context).clear(holder.albumImg);
			holder.albumImg.setImageResource(R.mipmap.ic_launcher);
		}
		
		return convertView;
	}

}
