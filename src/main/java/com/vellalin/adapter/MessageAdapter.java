/*
 * Binds a list of MessageInfo into rows that show a title, a send date and a read or unread icon,
 * with one optional highlighted row. getView reuses a recycled row when it carries a ViewHolder
 * tag; otherwise newView inflates a new one. builderView then writes every field, so nothing from
 * the row's previous message survives. setData and setSelectItem only change fields, and the list
 * refreshes when the caller notifies the adapter.
 */
package com.vellalin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellalin.to.MessageInfo;
import com.vellalin.utils.ResourceUtil;

import java.util.List;

public class MessageAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater mInflater;
	private List<MessageInfo> listData;
	private int resource = 0;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectItem is called.
	 */
	private int selectItem = -1;
	public MessageAdapter(Context context, List<MessageInfo> data, int resource){
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.listData = data;	
		this.resource = resource;		
	}
	
	public int getCount() {
		// A null list counts as empty, so the view shows no rows.
		return listData != null ? listData.size() : 0;
	}

	public Object getItem(int position) {
		return listData != null ? listData.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null || convertView.getTag() == null){
			convertView = newView(convertView);//创建新的view
		}		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		builderView(position, convertView, holder);		
		return convertView;
	}
	
	/**
	 * 用于将数据绑定到view上
	 * @param position 
	 * @param convertView
	 * @param holder
	 */
	private void builderView(int position, View convertView, ViewHolder holder) {
		MessageInfo message = listData.get(position);
		holder.title_tv.setText(message.getTitle_name());
		// Only the exact string "true" counts as read. Null or any other value shows as unread,
		// with darker text.
		if(message.getIs_read()!=null&&message.getIs_read().equals("true")){
			holder.read_icon.setImageResource(ResourceUtil.getDrawableId(context, "float_readed"));
            holder.title_tv.setTextColor(Color.parseColor("#bfbfbf"));
            holder.message_date_tv.setTextColor(Color.parseColor("#bfbfbf"));
            System.out.println("进入修改颜色");
		}else{
			holder.read_icon.setImageResource(ResourceUtil.getDrawableId(context, "float_no_read"));
			holder.title_tv.setTextColor(Color.parseColor("#535353"));
			holder.message_date_tv.setTextColor(Color.parseColor("#535353"));
		}
		holder.message_date_tv.setText(message.getSend_date());
		// Both branches set the background because a recycled row may still carry the highlight of
		// another position.
		if(position==selectItem){         
			 convertView.setBackgroundColor(Color.parseColor("#e5e5e5"));   
        }else{
        	convertView.setBackgroundColor(Color.WHITE);   
        } 
	}

	/**
	 * newView用于创建一个新的视图包括加载布局文件，创建ViewHolder对象，绑定ViewHolder保存界面已被查找过的组件
	 * @param convertView
	 * @return
	 */
	private View newView(View convertView) {
		// A resource of 0 falls back to the float_message_item layout, which is looked up once and
		// then kept in the field.
		if(resource==0){
			resource = ResourceUtil.getLayoutId(context, "float_message_item");
		}
		View view = mInflater.inflate(resource, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.title_tv = (TextView) view.findViewById(ResourceUtil.getId(context,"float_message_title_tv"));
		viewHolder.read_icon = (ImageView) view.findViewById(ResourceUtil.getId(context,"float_read_icon"));
		viewHolder.message_date_tv = (TextView) view.findViewById(ResourceUtil.getId(context,"float_send_date_tv"));
		view.setTag(viewHolder);		
		return view;
	}
	
	public void setData(List<MessageInfo> data){
		listData = data;
	}
	public void  setSelectItem(int selectPosition){
		selectItem = selectPosition;
	}
	private class ViewHolder{
		ImageView read_icon;
		TextView title_tv;
		TextView message_date_tv;
	}
}
