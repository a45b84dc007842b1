/*
 * Shows the floating window's user center: the account name, whether a mobile number is bound, the
 * unread message count, and entry points to password change, mobile binding, messages and
 * recharge. onCreate fixes the orientation, inflates the layout, registers with FloatApplication
 * and takes its user, then initView looks up views by resource name and wires the listeners.
 * onResume refreshes the bind state, account name and unread badge each time the screen returns,
 * so changes made on the screens it starts appear when the user comes back. The recharge area
 * reacts to raw touch events rather than clicks, so it can show a popup while pressed when
 * recharge is disabled.
 */
package com.vellalin.activity.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vellalin.activity.BaseActivity;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.mgutil.MGUtil;
import com.vellalin.to.MessageInfo;
import com.vellalin.to.UserTO;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.view.FLWebDialog;
import com.vellalin.view.MGPopWindowView;

public class FloatUserActivity extends BaseActivity implements View.OnClickListener {
	private TextView accountTv;
	private TextView isBindTv;
	private View updateBtn;
	private View bindBtn;
	private TextView messageCountTv;
	private TextView titleTv;
	private UserTO user;
	private MGPopWindowView mgpop;
	private View rechargeLay;
	private int imageWidth;
	private int imageHeight;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is requested before the layout is set, following FxUtil.getLandscape(). The
        // recharge dialog later reads this requested value back to choose its own orientation.
        setRequestedOrientation(FxUtil.getLandscape()?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(ResourceUtil.getLayoutId(this, "float_user_at"));
		FloatApplication.getInstance().addActivity(this);
		context = this;
		// user is the reference FloatApplication holds at creation. onResume reads this same
		// object, so it shows later changes to its fields but not a replacement object.
		user = FloatApplication.user;
		// initView must run after setContentView, because every view it looks up comes from that
		// layout.
		initView();
		loadingNoticeInfo();
		loadingBodyWindow(FxUtil.getLandscape());
		loadingCloseWindow();
	}
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println();
		// A null or empty mobile counts as unbound, and the bind prompt is shown only then.
		// INVISIBLE keeps the prompt's space in the layout. With no user (a screen restored after
		// the process was killed) it shows as unbound.
		if(user != null && user.mobile!= null && !"".equals(user.mobile)){
			isBindTv.setText("已绑定");
			findViewById(ResourceUtil.getId(this, "is_bind_lay")).setVisibility(View.INVISIBLE);
		} else {
			isBindTv.setText("未绑定");
			findViewById(ResourceUtil.getId(this, "is_bind_lay")).setVisibility(View.VISIBLE);
		}
		if(user != null){
			accountTv.setText(user.userName);
		}
		// The badge shows only for a positive count. INVISIBLE keeps its space, so the row does
		// not shift.
		if(MessageInfo.unread_count > 0){
			messageCountTv.setText(MessageInfo.unread_count+"");
			findViewById(ResourceUtil.getId(this,"message_count_lay")).setVisibility(View.VISIBLE);
		}else {
			findViewById(ResourceUtil.getId(this,"message_count_lay")).setVisibility(View.INVISIBLE);
		}
	}

	private void initView() {
		// The popup size is 130 by 70 dp converted to pixels and truncated. At density 1.5 that
		// gives 195 by 105.
		imageWidth = (int) (130 * getResources().getDisplayMetrics().density);
		imageHeight = (int) (70 * getResources().getDisplayMetrics().density);
		accountTv = (TextView) findViewById(ResourceUtil.getId(this, "tv_user_account"));
		isBindTv = (TextView) findViewById(ResourceUtil.getId(this, "tv_is_bind"));
		updateBtn = findViewById(ResourceUtil.getId(this, "tv_update_password"));
		bindBtn = findViewById(ResourceUtil.getId(this, "tv_bind_mobile"));
		messageCountTv = (TextView) findViewById(ResourceUtil.getId(this, "tv_my_message_count"));
		rechargeLay = findViewById(ResourceUtil.getId(this, "tv_recharge_lay"));
		titleTv = (TextView) findViewById(ResourceUtil.getId(this, "tv_title_back"));
		mgpop = new MGPopWindowView(context, imageWidth, imageHeight);
		titleTv.setText("用户中心");
		// When recharge is disabled, the button only gets a different background. It stays
		// touchable so that it can show the popup.
		if(Constant.IS_BURSE_DISABLE){
			rechargeLay.setBackgroundResource(ResourceUtil.getDrawableId(context,"float_btn_dis_green_bg"));
		}
		updateBtn.setOnClickListener(this);
		bindBtn.setOnClickListener(this);
		findViewById(ResourceUtil.getId(this,"rl_my_message")).setOnClickListener(this);
		rechargeLay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true below consumes every event, so this view never receives a click
				// and the press is handled here by action. DOWN shows the popup only while
				// recharge is disabled.
				if(event.getAction() == MotionEvent.ACTION_DOWN && Constant.IS_BURSE_DISABLE){
					mgpop.showPop(rechargeLay);
				}
				if(event.getAction() == MotionEvent.ACTION_UP) {
					// The recharge tap is recorded on every release, whether recharge is disabled
					// or not.
					MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_RECHARGE_CENTER);
					if(Constant.IS_BURSE_DISABLE){
						mgpop.hidePop();
					} else {
						// The dialog opens in landscape only when this activity requested
						// landscape in onCreate.
						FLWebDialog fwebDialog = new FLWebDialog(v.getContext(), "充值", getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Constant.FLOAT_RECHARGE_URL);
						fwebDialog.show();
					}

				}
				// A cancelled gesture gets no ACTION_UP, so the popup is hidden here.
				if(event.getAction() == MotionEvent.ACTION_CANCEL && Constant.IS_BURSE_DISABLE){
					mgpop.hidePop();
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Views are matched against ids resolved from their names at click time. Each branch
		// records its own statistic type, except the gift and back branches.
		if(v.getId() == ResourceUtil.getId(this, "tv_update_password")) {
			MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_UPDATE_PWD);
			intent.setClass(context,FloatUpdatePwdActivity.class);
			startActivity(intent);
		} else if(v.getId() == ResourceUtil.getId(this, "tv_bind_mobile")) {
			MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_BIND_MOBILE);
			// This is the same bound test as in onResume. A bound mobile opens the success screen;
			// otherwise the binding screen opens.
			if(user != null && user.mobile!= null && !"".equals(user.mobile)){
				intent.setClass(context, FloatBindMobileSuccessActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(context, FloatBindMobileActivity.class);
				startActivity(intent);
			}
		} else if(v.getId() == ResourceUtil.getId(this, "rl_my_message")){
			MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_MESSAGE);
			intent.setClass(context, FloatMessageActivity.class);
			startActivity(intent);
		} else if(v.getId() == ResourceUtil.getId(this, "tv_my_gift")){
			intent.setClass(context, FloatMyGiftActivity.class);
			startActivity(intent);
		} else if(v.getId() == ResourceUtil.getId(this, "tv_back_game")){
			// Back simply finishes this screen and returns to whatever started it.
			this.finish();
		}
	}
}
