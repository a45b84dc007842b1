/*
 * Adapts a list of Gift to rows built from the given layout id. getView reuses a convertView only
 * if it carries a ViewHolder tag; otherwise newView inflates a row and caches its name, count and
 * description views. builderView fills those views from the gift at that position. setData swaps
 * the list without notifying the adapter.
 */
package com.vellalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellalin.to.Gift;
import com.vellalin.utils.ResourceUtil;

import java.util.List;

/**
 * 游戏礼包列表
 */
public class ListDataAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater mInflater;
	private List<Gift> listData;
	private int resource;
	public ListDataAdapter(Context context, List<Gift> data, int resource){
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.listData = data;
		this.resource = resource;
	}
	
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return listData != null ? listData.size() : 0;
	}

	public Object getItem(int position) {
		return listData != null ? listData.get(position) : null;
	}

	public long getItemId(int position) {
		// Ids are positions, so they shift whenever setData replaces the list.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Untagged recycled views are rebuilt, because builderView reads the cached views from the
		// tag.
		if(convertView == null || convertView.getTag() == null){
			convertView = newView(convertView);//创建新的view
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		builderView(position, holder);
		return convertView;
	}
	
	/**
	 * 用于将数据绑定到view上
	 * @param position 
	 * @param holder
	 */
	private void builderView(int position, ViewHolder holder) {
		Gift gift = listData.get(position);
		holder.name_tv.setText(gift.getGift_name());
		// Wraps the remaining count in fixed text, e.g. a count of 5 shows as 剩余5个.
		holder.count_tv.setText("剩余"+gift.getGift_count()+"个");
		holder.descript_tv.setText(gift.getGift_descript());
	}

	/**
	 * newView用于创建一个新的视图包括加载布局文件，创建ViewHolder对象，绑定ViewHolder保存界面已被查找过的组件
	 * @param convertView
	 * @return
	 */
	private View newView(View convertView) {
		// With no parent given, the row root's layout_ attributes are dropped.
		View view = mInflater.inflate(resource, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name_tv = (TextView) view.findViewById(ResourceUtil.getId(context,"float_gift_name_tv"));
		viewHolder.count_tv = (TextView) view.findViewById(ResourceUtil.getId(context,"float_gift_count_tv"));
		viewHolder.descript_tv = (TextView) view.findViewById(ResourceUtil.getId(context,"float_gift_descript_tv"));
		view.setTag(viewHolder);
		return view;
	}
	
	public void setData(List<Gift> data){
		listData = data;
	}
	private class ViewHolder{
		TextView name_tv;
		TextView count_tv;
		TextView descript_tv;
	}
}
