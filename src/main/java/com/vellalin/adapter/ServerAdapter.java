/*
 * Lists contact entries from ServerInfo, each with a title, a code and an action marker. For each
 * row, builderView shows the marker and keeps the code as a tag on the code text only when
 * checkServerType accepts the entry type and a code exists. Otherwise the marker is hidden and the
 * row is marked not clickable. checkServerType accepts phone entries directly, and accepts the
 * chat entry types only when MGUtil.checkAppExsist reports their app package as installed.
 */
package com.vellalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellalin.mg.Constant;
import com.vellalin.mgutil.MGUtil;
import com.vellalin.to.ServerInfo;
import com.vellalin.utils.ResourceUtil;

import java.util.List;

public class ServerAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater mInflater;
	private List<ServerInfo> listData;
	public ServerAdapter(Context context, List<ServerInfo> data, int resource){
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.listData = data;	
	}
	
	public int getCount() {
		return listData != null ? listData.size() : 0;
	}

	public Object getItem(int position) {
		return listData != null ? listData.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A row without a ViewHolder tag cannot be reused, so it is replaced by a freshly inflated
		// one.
		if(convertView == null || convertView.getTag() == null){
			convertView = newView(convertView);//创建新的view
		}		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		builderView(convertView, position, holder);		
		return convertView;
	}
	
	/**
	 * 用于将数据绑定到view上
	 * @param position 
	 * @param convertView
	 * @param holder
	 */
	private void builderView(View convertView, int position, ViewHolder holder) {
		ServerInfo server =  listData.get(position);
		String serverType = server.getServer_type();
		String serverCode = server.getServer_code();
		holder.title_tv.setText(server.getServer_content());
		holder.content_tv.setText(server.getServer_code());	
		if(checkServerType(serverType)){
			if(serverCode!=null){
				// The code is stored as the view's tag so that a click handler can read it back
				// from the view.
				holder.content_tv.setTag(serverCode);
				holder.click_tv.setVisibility(View.VISIBLE);
			}else{
				convertView.setClickable(false);
				// INVISIBLE keeps the marker's space, so titles line up across rows.
				holder.click_tv.setVisibility(View.INVISIBLE);
			}
		}else{
			convertView.setClickable(false);
			holder.click_tv.setVisibility(View.INVISIBLE);
		}		
	}

	/**
	 * newView用于创建一个新的视图包括加载布局文件，创建ViewHolder对象，绑定ViewHolder保存界面已被查找过的组件
	 * @param convertView
	 * @return
	 */
	private View newView(View convertView) {
		View view = mInflater.inflate(ResourceUtil.getLayoutId(context,"float_server_item"), null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.title_tv = (TextView) view.findViewById(ResourceUtil.getId(context,"float_server_title_tv"));
		viewHolder.content_tv = (TextView) view.findViewById(ResourceUtil.getId(context,"float_server_code_tv"));
		viewHolder.click_tv = (TextView) view.findViewById(ResourceUtil.getId(context,"float_click_tv"));
		view.setTag(viewHolder);		
		return view;
	}
	
	public void setData(List<ServerInfo> data){
		listData = data;
	}
	private  boolean checkServerType(String serverType){
		// A null or unknown type is rejected. Both QQ types check the same package, and phone
		// needs no app, so it is always accepted.
		if(serverType!=null){
			if(serverType.equals(Constant.FLOAT_SERVER_TYPE_QQ)){
				return MGUtil.checkAppExsist(context, Constant.FLOAT_QQ_PACKAGE_NAME);
			}else if(serverType.equals(Constant.FLOAT_SERVER_TYPE_QQ_GROUP)){
				return MGUtil.checkAppExsist(context, Constant.FLOAT_QQ_PACKAGE_NAME);
			}else if(serverType.equals(Constant.FLOAT_SERVER_TYPE_MM)){
				return MGUtil.checkAppExsist(context, Constant.FLOAT_QQ_MM_PACKAGE_NAME);
			}else if(serverType.equals(Constant.FLOAT_SERVER_TYPE_PHONE)){
				return true;
			}
		}
		return false;
	}
	private class ViewHolder{
		TextView title_tv;
		TextView content_tv;
		TextView click_tv;
	}
}
