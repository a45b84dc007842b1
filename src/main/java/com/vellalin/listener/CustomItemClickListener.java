/*
 * Handles taps in two kinds of list so that only the tapped row looks selected, then reports the
 * choice to a CustomItemListener. For the list with id mg_listview it unchecks every visible row's
 * radio button and checks the tapped one. For the two recharge grids it resets every visible
 * cell's background and text colour, highlights the tapped cell, and also reports its text.
 */
package com.vellalin.listener;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vellalin.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 *描述：自定义的ListView item 的监听器
 */
public class CustomItemClickListener implements AdapterView.OnItemClickListener{
	private Context context;
	private CustomItemListener listener;
	
	public CustomItemClickListener (Context context ,CustomItemListener listener){
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long ids) {
		
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		if(parent.getId()==ResourceUtil.getId(context, "mg_listview")){
			// Only children currently attached to the AdapterView are visited, so rows without an
			// attached view are not reset here.
			for (int i = 0; i < parent.getChildCount(); i++) {
				View tempView = parent.getChildAt(i).findViewById(ResourceUtil.getId(context, "mg_adaper_item_radio"));
				if (tempView instanceof RadioButton) {
					((RadioButton) tempView).setChecked(false);
				}
			}
			((RadioButton) view.findViewById(ResourceUtil.getId(context, "mg_adaper_item_radio"))).setChecked(true);
			resultMap.put("position", position);
		}else if (parent.getId()==ResourceUtil.getId(context, "mg_recharge_grid_view")||parent.getId()==ResourceUtil.getId(context,"mg_recharge_card_grid_view")) {
			
			for (int i = 0; i < parent.getChildCount(); i++) {
				View tempView = parent.getChildAt(i);
				tempView.setBackgroundResource(ResourceUtil.getDrawableId(context,"mg_linear_normal_bord"));
				View textView = tempView.findViewById(ResourceUtil.getId(context, "itemText"));
				if(textView instanceof TextView){
					((TextView) textView).setTextColor(Color.parseColor("#626262"));
				}
			}
			
			// Assumes the tapped cell contains a TextView with id itemText; otherwise the cast or
			// setTextColor fails.
			TextView textView = (TextView)view.findViewById(ResourceUtil.getId(context, "itemText"));
			textView.setTextColor(Color.parseColor("#ffffff"));
			view.setBackgroundResource(ResourceUtil.getDrawableId(context,"mg_linear_focus_bold"));
			resultMap.put("position", position);
			resultMap.put("value", textView.getText());
		}
		
		// Called for every tap, so an AdapterView matching neither id delivers an empty map.
		listener.OnComplement(resultMap);
	}
}
