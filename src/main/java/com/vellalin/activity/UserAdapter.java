/*
 * Fills the saved-account drop-down from a cursor over stored users. Each row shows the user name
 * and a delete button. The button removes that row from the database, requeries the cursor and
 * broadcasts com.vellalin.delaccount with the removed USERNAME.
 */
package com.vellalin.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.vellalin.db.DatabaseUtil;
import com.vellalin.to.UserTO;
import com.vellalin.utils.ResourceUtil;

/**
 * 登录界面下拉框中保存的账号
 */
public class UserAdapter extends CursorAdapter {

	public UserAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "mg_item"), parent, false);
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		// CursorAdapter has already moved the cursor to this row. user is captured per bind, so a
		// recycled view's delete button always refers to the row last bound to it.
		final UserTO user = DatabaseUtil.getInstance(context).parseUserTO(cursor);
		TextView accountTv = (TextView) view.findViewById(ResourceUtil.getId(context, "mg_item_account_tv"));
		accountTv.setText(user.userName);
		// 删除账号, 通知登录界面
		view.findViewById(ResourceUtil.getId(context, "mg_item_delete")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatabaseUtil.getInstance(context).deleteUser(user.mid);
				// Requerying reloads the rows so the list drops the deleted account before the
				// broadcast goes out.
				getCursor().requery();
				Intent intent = new Intent("com.vellalin.delaccount");
				intent.putExtra("USERNAME", user.userName);
				context.sendBroadcast(intent);
			}
		});
	}
}
