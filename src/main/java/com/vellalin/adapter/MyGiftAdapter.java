/*
 * Shows a list of Gift entries, each with a name, remaining validity, code, description and a copy
 * control that puts the gift code on the clipboard. Rows are reused through a ViewHolder tag.
 * newView inflates the row, caches its views and attaches this adapter as the copy control's click
 * listener, and builderView refills the texts on each bind. onClick does not use the position: it
 * finds the code text next to the tapped control, so it copies whatever that row currently shows.
 */
package com.vellalin.adapter;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellalin.to.Gift;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;

import java.util.List;

public class MyGiftAdapter extends BaseAdapter implements View.OnClickListener{
	private Context context;
	private LayoutInflater mInflater;
	private List<Gift> listData;
    private TextView curGiftCode;
    private int curPosition;
	public MyGiftAdapter(Context context, List<Gift> data, int resource){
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
        curPosition = position;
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
		// A remaining-days value of "0" means less than a day is left, and shows a message urging
		// redemption. Any other value goes into the sentence as is; for example "5" gives 有效期剩余5天.
		if(!"0".equals(gift.getGift_use_date()))
		holder.use_date_tv.setText("有效期剩余"+gift.getGift_use_date()+"天");
        else
            holder.use_date_tv.setText("有效期不足一天,请尽快兑现");
		holder.code_tv.setText(gift.getGift_code());
		holder.descript_tv.setText(gift.getGift_descript());
	}


	/**
	 * newView用于创建一个新的视图包括加载布局文件，创建ViewHolder对象，绑定ViewHolder保存界面已被查找过的组件
	 * @param convertView
	 * @return
	 */
	private View newView(View convertView) {
		View view = mInflater.inflate(ResourceUtil.getLayoutId(context,"float_my_get_gift_item"), null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name_tv = (TextView) view.findViewById(ResourceUtil.getId(context,"float_gift_name_tv"));
		viewHolder.use_date_tv = (TextView) view.findViewById(ResourceUtil.getId(context, "float_gift_use_time_tv"));
		viewHolder.code_tv = (TextView) view.findViewById(ResourceUtil.getId(context, "float_gift_code_tv"));
		viewHolder.descript_tv = (TextView) view.findViewById(ResourceUtil.getId(context, "float_gift_descript_tv"));
		viewHolder.copy_tv =  view.findViewById(ResourceUtil.getId(context, "float_gift_copy_tv"));
		// The listener is set once per inflated row. Recycled rows keep it, so builderView does
		// not need to set it again.
		viewHolder.copy_tv.setOnClickListener(this);

		view.setTag(viewHolder);		
		return view;
	}
	
	public void setData(List<Gift> data){
		listData = data;
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		if(v.getId() == ResourceUtil.getId(context, "float_gift_copy_tv")){
            // The code view is searched for in the copy control's direct parent, so the two must
            // share the same parent in the layout.
            curGiftCode =(TextView) ((View)v.getParent()).findViewById(ResourceUtil.getId(context, "float_gift_code_tv"));
            // Below Honeycomb only the older text clipboard exists. From Honeycomb on, the
            // ClipData API is used with a plain-text clip.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clip = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(curGiftCode.getText().toString());
            } else {
                android.content.ClipboardManager clip = (android.content.ClipboardManager)  context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipdata = ClipData.newPlainText("label", curGiftCode.getText().toString());
                clip.setPrimaryClip(clipdata);
            }

		}
		// The confirmation toast comes after the id check, so it shows for any view routed to this
		// listener.
		Util.alert(context, "复制成功.");	
	}
	private class ViewHolder{
		TextView name_tv;
		TextView use_date_tv;
		TextView code_tv;
		TextView descript_tv;
        View copy_tv;
	}
}
