/*
 * Fills a grid of recharge amounts, one cell per array element, and draws one cell as selected
 * with white text and a focus background. The constructor picks the middle column of the middle
 * row as the initial selection, and setSelectItem moves it. Cells are reused through a ViewHolder
 * tag, and each bind resets both the text color and the background.
 */
package com.vellalin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vellalin.utils.ResourceUtil;

public class RechangeAmountAdapter<T> extends ArrayAdapter{
	private Context context;
	private LayoutInflater mInflater;
	private T[] amounts;
	private int resource = 0;
	private int textResId=0;
	private int selectItem = 4;
	public RechangeAmountAdapter(Context context,int columns, int resource, int textViewResourceId, T[] objects){
		super(context, resource, textViewResourceId, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.amounts = objects;
		this.resource = resource;
		this.textResId = textViewResourceId;
		// Integer division gives the middle cell. With 9 amounts in 3 columns: 9/3=3, 3/2=1,
		// 1*3=3, plus 3/2=1, which gives index 4. columns must not be 0.
		selectItem = amounts.length/columns/2*columns + columns/2;
	}
	public int getCount() {
		return amounts != null ? amounts.length : 0;
	}

	public Object getItem(int position) {
		return amounts != null ? amounts[position] : null;
	}

	public long getItemId(int position) {
		return position;
	}
	
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null || convertView.getTag() == null){
        	convertView = newView(convertView);//创建新的view
		}		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		builderView(position, convertView, holder);
		return  convertView;
	}
	
	/**
	 * 用于将数据绑定到view上
	 * @param position 
	 * @param convertView
	 * @param holder
	 */
	@SuppressWarnings("static-access")
	private void builderView(int position, View convertView, ViewHolder holder) {
		T amount = amounts[position];
		System.out.println("amount:"+amount);
		// Any element type works; its string form is what gets shown.
		holder.amount_tv.setText(amount+"");
		if(position == selectItem) {
			// The text view is found by textResId, the same id the holder's view came from, so the
			// color applies to the view showing the amount.
			TextView textView = (TextView)convertView.findViewById(textResId);					 		   
			textView.setTextColor(Color.parseColor("#ffffff"));
			convertView.setBackgroundResource(ResourceUtil.getDrawableId(context,"mg_linear_focus_bold")); 
		}else {
			TextView textView = (TextView)convertView.findViewById(textResId);					 		   
			textView.setTextColor(Color.parseColor("#626262"));
			convertView.setBackgroundResource(ResourceUtil.getDrawableId(context,"mg_linear_normal_bord")); 
		}
	}

	/**
	 * newView用于创建一个新的视图包括加载布局文件，创建ViewHolder对象，绑定ViewHolder保存界面已被查找过的组件
	 * @param convertView
	 * @return
	 */
	private View newView(View convertView) {
		// With no layout id given, mg_recharge_grid_item is used, and the looked-up id is kept in
		// the field.
		if(resource == 0 ){
			resource = ResourceUtil.getLayoutId(context, "mg_recharge_grid_item");
		}
		View view = mInflater.inflate(resource, null);
		ViewHolder viewHolder = new ViewHolder();		
		viewHolder.amount_tv = (TextView)view.findViewById(textResId);
		view.setTag(viewHolder);		
		return view;
	}
	
	public void setData(T[] data){
		amounts = data;
	}
	public void  setSelectItem(int selectPosition){
		selectItem = selectPosition;
	}
	private class ViewHolder{
		TextView amount_tv;
	}
}
