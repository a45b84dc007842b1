/*
 * Adapts a list of GameInfo to rows built from the layout id given to the constructor. getView
 * inflates a row and caches its four views in a ViewHolder tag only when there is no tagged view
 * to reuse. builderView then fills in name, type and size and starts the icon load through the
 * shared Vellalin.imageLoader. setData only swaps the list, so the list does not redraw until the
 * adapter is notified.
 */
package com.vellalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellalin.mg.Vellalin;
import com.vellalin.to.GameInfo;
import com.vellalin.utils.ResourceUtil;

import java.util.List;

/**
 * 更多游戏列表
 */
public class GameAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater mInflater;
	private List<GameInfo> listData;
	private int resource;
	public GameAdapter(Context context, List<GameInfo> data, int resource){
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.listData = data;
		this.resource = resource;
	}
	
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return listData != null ? listData.size() : 0;
	}

	public Object getItem(int position) {
		return listData != null ? listData.get(position) : null;
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot rather than a game and changes
		// when the data is replaced.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view without a ViewHolder tag is replaced rather than reused, because
		// builderView needs the cached views.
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
		// position must lie within listData, which holds whenever getCount has reported its size.
		GameInfo game = listData.get(position);
		holder.name_tv.setText(game.getGame_name());
		holder.type_tv.setText(game.getGame_type());
		holder.size_tv.setText(game.getGame_size());
		// The loader records this view's newest URL, so a recycled row ends up showing only the
		// icon it was last bound to.
		Vellalin.imageLoader.DisplayImage(game.getGame_icon(), holder.icon_img);
	}

	/**
	 * newView用于创建一个新的视图包括加载布局文件，创建ViewHolder对象，绑定ViewHolder保存界面已被查找过的组件
	 * @param convertView
	 * @return
	 */
	private View newView(View convertView) {
		// Inflated without a parent, so the layout_ attributes on the row root are not applied.
		View view = mInflater.inflate(resource, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.icon_img = (ImageView) view.findViewById(ResourceUtil.getId(context,"float_game_icon_img"));
		viewHolder.name_tv = (TextView) view.findViewById(ResourceUtil.getId(context,"float_game_name_tv"));
		viewHolder.type_tv = (TextView) view.findViewById(ResourceUtil.getId(context,"float_game_type_tv"));
		viewHolder.size_tv = (TextView) view.findViewById(ResourceUtil.getId(context,"float_game_size_tv"));
		view.setTag(viewHolder);
		return view;
	}
	
	public void setData(List<GameInfo> data){
		listData = data;
	}
	private class ViewHolder{
		ImageView icon_img;
		TextView name_tv;
		TextView type_tv;
		TextView size_tv;
	}
}
