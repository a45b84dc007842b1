/*
 * Shows a draggable floating button in an application window over the host Activity, with a
 * slide-out menu whose items open other activities. A static singleton is rebuilt whenever a
 * different Context is passed in. createFloatView inflates and measures the layout and wires the
 * touch and click listeners. A touch that moves under 10 px is a tap and opens the menu; a drag
 * ends by snapping the button to the nearest edge. A Timer task then posts to the main handler,
 * which tucks the button partly off-screen or shows it fully. FlagObservable feeds the bind and
 * new-message flags to the two observers, which post to floatHandle so that update() switches the
 * badge views on the handler's thread.
 */
package com.vellalin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.MGLoginingActivity;
import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.activity.floatwindow.FloatGiftCenterActivity;
import com.vellalin.activity.floatwindow.FloatMoreActivity;
import com.vellalin.activity.floatwindow.FloatOfficeActivity;
import com.vellalin.activity.floatwindow.FloatServerActivity;
import com.vellalin.activity.floatwindow.FloatUserActivity;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.mgutil.MGUtil;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class MGFloatView {

	private static final String TAG = "MGFloatView";

	/**
	 * Position is static, so an instance rebuilt for a new Context starts from the last curX;
	 * createFloatView resets only curY.
	 */
	private static int curX = 0;

	private static int curY = 0;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wmParams;

	private static MGFloatView floatView;

	private RelativeLayout mFloatLayout;

	private View mFloatView;

	private View mFloatLogoView;

	/**
	 * Width in pixels of the default display, from DisplayMetrics.
	 */
	int screenW;

	/**
	 * Height of the visible display frame (bottom minus top), not of the full display.
	 */
	int screenH;

	private View menuView;

	private LinearLayout menuLay;

	private LinearLayout menuItemLay;

	private View bbsView;

	private View serverView;

	private View userView;

	private View giftView;

	private View moreView;

	/**
	 * Becomes true once the intro animation has run, or when showToolTip finds the window already
	 * attached; it stops the intro from replaying.
	 */
	private boolean isInit = false;

	/**
	 * True while the button is tucked against an edge; the touch listener and the handler both
	 * branch on it.
	 */
	private boolean isScale = false;

	/**
	 * 3/5 of the button's measured size; how far the button is pushed past an edge when tucked.
	 */
	private int scaleWidth;

	private int scaleHeight;

	/**
	 * Milliseconds of idle time before the button is tucked.
	 */
	private final int delay = 3000;

	/**
	 * A cancelled Timer cannot schedule again and a TimerTask can be scheduled only once, so every
	 * reschedule below creates a new timer and a new task.
	 */
	private Timer timer = new Timer();

	private ScaleTimerTask task = new ScaleTimerTask();

	/**
	 * Runs on the timer thread, so it only posts a code to the handler: 3 after the intro, 1 to
	 * tuck a shown button, 2 to fully show a tucked one.
	 */
	class ScaleTimerTask extends TimerTask {

		/**
		 * Shadows the outer isInit. It is a one-shot flag set by initShowFloat and cleared after
		 * the first run, so later runs fall through to codes 1 and 2.
		 */
		private boolean isInit = false;

		@Override
		public void run() {
			if (isInit) {
				handler.sendEmptyMessage(3);
				isInit = false;
			} else if (!isScale) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}

		}

		public void setInit(boolean isInit) {
			this.isInit = isInit;
		}

	}

	public FlagObservable flagObs;

	private boolean isNewMessage = false;

	private boolean isBindMobile = true;

	private View mFloatUpdateFlag;

	private View userUpdateFlagView;

	private Context context;

	/**
	 * Attached only to the closing animations; it removes the menu container once the collapse
	 * finishes.
	 */
	private AnimationListener animListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			menuLay.setVisibility(View.GONE);
		}
	};

	/**
	 * Created without a Looper, so it delivers messages on the thread that constructed the
	 * instance; layout updates from the timer go through it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1、3: 贴到较近的左右边, 藏起scaleWidth; 2: 完全显示
			if (!MGUtil.checkIsExsistFloatWindow(context, mFloatLayout)) {
				return;
			}
			// Tucks toward the nearer side. For example, with screenW 1080 and a 100 px button,
			// scaleWidth is 60: curX 300 becomes -60, showing 40 px, and curX 900 becomes 1080 -
			// 40 = 1040, also showing 40 px.
			if (msg.what == 1 || msg.what == 3) {
				curX = curX <= screenW / 2 ? 0 - scaleWidth : screenW - (scaleWidth * 2 / 3);
				isScale = true;
			} else if (msg.what == 2) {
				// Clamping curY into [0, screenH - height] also undoes a top or bottom tuck, where
				// curY was negative or below the screen.
				curX = curX <= screenW / 2 ? 0 : screenW - mFloatView.getMeasuredWidth();
				curY = Math.max(0, Math.min(curY, screenH - mFloatView.getMeasuredHeight()));
				isScale = false;
			}
			wmParams.x = curX;
			wmParams.y = curY;
			mWindowManager.updateViewLayout(mFloatLayout, wmParams);
		}
	};

	/**
	 * With a null context the current instance is returned as is, and may be null. A different
	 * context builds a fresh instance and layout. flagObs is created lazily, once per instance.
	 */
	public static MGFloatView getInstance(Context context) {
		if (context != null) {
			if (floatView == null) {
				floatView = new MGFloatView(context);
				floatView.context = context;
				floatView.createFloatView();
			} else if (floatView.context != context) {
				floatView = new MGFloatView(context);
				floatView.context = context;
				floatView.createFloatView();
			}
		}
		if (floatView != null)
			if (floatView.flagObs == null) {
				floatView.flagObs = floatView.new FlagObservable();
			}
		return floatView;
	}

	private MGFloatView(Context context) {
		this.context = context;
	}

	/**
	 * data must be a Boolean, or the cast or unboxing throws. The observer removes itself after
	 * one delivery, so it has to be added again before each change it should see.
	 */
	public final Observer obsBind = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			boolean flag = (Boolean) data;
			isBindMobile(flag);
			// Posting to floatHandle makes update() touch the views on the handler's thread rather
			// than the notifying thread.
			floatHandle.sendEmptyMessage(0);
			flagObs.deleteObserver(this);
		}
	};

	/**
	 * Same flow as obsBind, but for the new-message flag.
	 */
	public final Observer obs = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			boolean flag = (Boolean) data;
			isNewMessage(flag);
			floatHandle.sendEmptyMessage(0);
			flagObs.deleteObserver(this);
		}
	};

	// 悬浮框更新
	Handler floatHandle = new Handler() {
		public void handleMessage(Message msg) {
			update();
		};
	};

	/**
	 * The casts require context to be an Activity.
	 */
	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams attrs = ((Activity) context).getWindow()
				.getAttributes();
		Rect rect = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = rect.bottom - rect.top;
		// Starts the button at 2/5 of the visible frame's bottom; for example, a bottom of 1920
		// gives y 768.
		curY = 2 * rect.bottom / 5;

		Log.i(TAG, "mWindowManager--->" + mWindowManager);
		// 设置window type
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// 设置图片格式，效果为背景透明
		wmParams.format = PixelFormat.RGBA_8888;
		// 设置浮动窗口不可聚焦(实现操作除浮动窗口外的其他可见窗口的操作)
		if ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}

		// LEFT|TOP makes x and y offsets from the top-left corner, which is what curX and curY
		// hold.
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = curX;
		wmParams.y = curY;

		// 设置悬浮窗口长宽数据
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		LayoutInflater inflater = LayoutInflater.from(context);

		// 获取浮动窗口视图所在布局
		mFloatLayout = (RelativeLayout) inflater.inflate(ResourceUtil
				.getLayoutId(context, "float_layout"), null);

		if (mFloatLayout.getLayoutParams() == null) {
			mFloatLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		}

		mFloatView = mFloatLayout.findViewById(ResourceUtil.getId(context,
				"float_id"));

		mFloatLogoView = mFloatLayout.findViewById(ResourceUtil.getId(context,
				"float_logo_img"));

		mFloatUpdateFlag = mFloatLayout.findViewById(ResourceUtil.getId(
				context, "floag_new_message_lay"));

		menuView = mFloatLayout.findViewById(ResourceUtil.getId(context,
				"float_item_id"));
		menuLay = (LinearLayout) mFloatLayout.findViewById(ResourceUtil.getId(
				context, "item_lay"));
		menuItemLay = (LinearLayout) mFloatLayout.findViewById(ResourceUtil
				.getId(context, "menu_item"));
		bbsView = mFloatLayout.findViewById(ResourceUtil.getId(context,
				"float_item_bbs_lay"));
		serverView = mFloatLayout.findViewById(ResourceUtil.getId(context,
				"float_item_server_lay"));
		userView = mFloatLayout.findViewById(ResourceUtil.getId(context,
				"float_item_user_lay"));
		userUpdateFlagView = mFloatLayout.findViewById(ResourceUtil.getId(
				context, "floag_new_message_in_lay"));
		giftView = mFloatLayout.findViewById(ResourceUtil.getId(context,
				"float_item_gift_lay"));
		moreView = mFloatLayout.findViewById(ResourceUtil.getId(context,
				"float_item_more_lay"));
		// The "more" entry is hidden when game download is disabled.
		if (Constant.MG_GAME_DOWNLOAD_DISABLED) {
			moreView.setVisibility(View.GONE);
		} else {
			moreView.setVisibility(View.VISIBLE);
		}
		System.out.println("mFloatLayout:" + mFloatLayout);
		mFloatLayout.measure(
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED)); // 计算floatView的宽高，否则取不到宽高

		Log.i(TAG, "Width/2--->" + mFloatView.getMeasuredWidth() / 2);
		Log.i(TAG, "Height/2--->" + mFloatView.getMeasuredHeight() / 2);
		// Example: a 100 px wide button gives scaleWidth 60.
		scaleWidth = mFloatView.getMeasuredWidth() * 3 / 5;
		scaleHeight = mFloatView.getMeasuredHeight() * 3 / 5;
		// 设置监听浮动窗口的触摸移动
		mFloatView.setOnTouchListener(new OnTouchListener() {
			// Screen coordinates of the press, used to measure how far the finger has moved.
			private int[] downRaw = new int[2];

			// Stays true while the gesture is still a tap; it turns false once movement passes 10
			// px on either axis.
			private boolean flag = true;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch cancels a pending tuck; each branch below schedules a new one where
				// needed.
				task.cancel();
				timer.cancel();
				if (isScale) {
					// 贴边时的按下只让图标完全显示, 抬起按点击处理(不沿用上次拖动的flag)
					flag = true;
					timer = new Timer();
					task = new ScaleTimerTask();
					// A delay of 0 with isScale true makes the task post code 2 at once, fully
					// showing the button.
					timer.schedule(task, 0);
				} else {
					// getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						downRaw[0] = (int) event.getRawX();
						downRaw[1] = (int) event.getRawY();
						((ImageView) mFloatLogoView)
								.setImageDrawable(v.getContext().getResources()
										.getDrawable(
												ResourceUtil.getDrawableId(
														v.getContext(),
														"floating_view_icon_pressed")));
						flag = true;
					}

					if (event.getAction() == MotionEvent.ACTION_MOVE) {

						// Example: down at (500, 800) and a move to (505, 812) gives dy 12 > 10,
						// so the gesture becomes a drag.
						if (flag
								&& (Math.abs(event.getRawX() - downRaw[0]) > 10 || Math
										.abs(event.getRawY() - downRaw[1]) > 10)) {
							flag = false;
						}

						if (!flag) {
							// The button's bottom-right corner follows the finger, less the status
							// bar offset on y.
							wmParams.x = (int) event.getRawX()
									- mFloatView.getMeasuredWidth();
							curX = wmParams.x;
							Log.i(TAG, "RawX" + event.getRawX());
							Log.i(TAG, "X" + event.getX());
							// 25为状态栏的高度
							wmParams.y = (int) event.getRawY()
									- mFloatView.getMeasuredHeight() - 25;
							curY = wmParams.y;
							Log.i(TAG, "RawY" + event.getRawY());
							Log.i(TAG, "Y" + event.getY());
							mWindowManager.updateViewLayout(mFloatLayout,
									wmParams);
						}
					}

					if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageView) mFloatLogoView)
								.setImageDrawable(v.getContext().getResources()
										.getDrawable(
												ResourceUtil.getDrawableId(
														v.getContext(),
														"floating_view_icon_normal")));
						task.cancel();
						timer.cancel();
						// A tap opens the menu with an expand animation pivoted at its left edge.
						// No tuck is scheduled here; closing the menu reschedules it.
						if (flag) {
							MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_CORNER);
							menuLay.setVisibility(View.VISIBLE);
							Animation anim = anim(false, true);
							menuItemLay.setAnimation(anim);
							menuItemLay.startAnimation(anim);
						} else {
							// After a drag on the left half, negative coordinates are clamped to 0
							// first, then the nearer of the left edge and the top or bottom edge
							// is chosen.
							if (curX <= screenW / 2) {// 左侧
								System.out.println("curX:" + curX);
								System.out.println("curY:" + curY);
								if (curX < 0) {
									curX = 0;
									wmParams.x = 0;
								}
								if (curY < 0) {
									curY = 0;
									wmParams.y = 0;
								}

								if (curY <= screenH / 2) {

									// Upper-left: compares the distance to the left edge with the
									// distance to the top. Example: curX 100 and curY 400 give 100
									// < 375, so the button tucks left to -scaleWidth; otherwise it
									// tucks to the top at -scaleHeight.
									if (curX < curY - 25) {
										wmParams.x = 0 - scaleWidth;
										curX = 0 - scaleWidth;
									} else {
										wmParams.y = 0 - scaleHeight;
										curY = 0 - scaleHeight;
									}
								} else {
									// Lower-left: the distance to the bottom is screenH - curY -
									// 25 - height. If the bottom is nearer, y becomes screenH -
									// scaleHeight*2/3 so that part of the button stays visible.
									if (curX < screenH - curY - 25
											- mFloatView.getMeasuredHeight())// 左
									{
										wmParams.x = 0 - scaleWidth;
										curX = 0 - scaleWidth;
									} else {// 下
										System
												.out
												.println("mFloatView.getMeasuredHeight()/2:"
														+ mFloatView
																.getMeasuredHeight()
																/ 2);
										System.out.println("screenH:"
												+ screenH);
										System.out.println("curY:" + curY);
										wmParams.y = screenH
												- (scaleHeight * 2 / 3);
										curY = screenH - (scaleHeight * 2 / 3);
									}
								}

							} else {// 右侧

								// Right half: the distance to the right edge is screenW - curX,
								// compared with the distance to the top or bottom as on the left
								// side.
								if (curY <= screenH / 2) {

									if (screenW - curX < curY)// 右
									{
										wmParams.x = screenW
												- (scaleWidth * 2 / 3);
										curX = screenW - (scaleWidth * 2 / 3);
										wmParams.y = curY;
									} else {// 上
										wmParams.y = 0 - scaleHeight;
										curY = 0 - scaleHeight;
									}
								} else {
									if (screenW - curX < screenH - curY - 25
											- mFloatView.getMeasuredHeight()) {// 右
										wmParams.x = screenW
												- (scaleWidth * 2 / 3);
										curX = screenW - (scaleWidth * 2 / 3);
										wmParams.y = curY;
									} else {// 下
										wmParams.y = screenH
												- (scaleHeight * 2 / 3);
										curY = screenH - (scaleHeight * 2 / 3);
									}
								}
							}
							// Once the idle delay passes, the task sees isScale false and posts
							// code 1, which moves x to the tucked side position and keeps y.
							timer = new Timer();
							task = new ScaleTimerTask();
							timer.schedule(task, delay);
							mWindowManager.updateViewLayout(mFloatLayout,
									wmParams);
							menuLay.setVisibility(View.GONE);
						}
					}
				}
				return true;
			}
		});

		// Collapses the menu, whose end listener hides menuLay, and restarts the idle timer so the
		// button tucks later.
		menuView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation anim = anim(true, false);
				anim.setAnimationListener(animListener);
				menuItemLay.setAnimation(anim);
				menuItemLay.startAnimation(anim);
				timer.cancel();
				timer = new Timer();
				task = new ScaleTimerTask();
				timer.schedule(task, delay);
			}
		});

		// Each menu item records a statistic through totalFloat, starts its activity and then
		// collapses the menu.
		bbsView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_OFFICE_WEB);
				Intent intent = new Intent(v.getContext(),
						FloatOfficeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("app_id", FxUtil.getAppId());
				intent.putExtra("app_key", FxUtil.getAppKey());
				intent.putExtra("orientation_landscape", FxUtil.getLandscape());
				v.getContext().startActivity(intent);
				returnSourceToop();

			}
		});

		// A logged-in user goes straight to the user screen. Otherwise, MGLoginingActivity is
		// chosen when both the saved username and the saved sig are non-empty, else
		// MGLoginActivity; the "forward" extra names the screen to reach afterwards.
		userView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_USER);
				if (FloatApplication.user != null) {
					System.out.println("FloatApplication.user非空");
					Intent intent = new Intent(v.getContext(),
							FloatUserActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					v.getContext().startActivity(intent);
					returnSourceToop();
				} else {
					returnSourceToop();
					System.out.println("FloatApplication.user空");

					Intent intent;
					String username = Util.getValueFromSharedPreferencesSave(
							"mg_prefix_username", v.getContext());
					String mgSig = Util.getValueFromSharedPreferencesSave(
							"mg_prefix_sig", v.getContext());
					if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(mgSig)) {
						intent = new Intent(v.getContext(),
								MGLoginingActivity.class);
					} else {
						intent = new Intent(v.getContext(),
								MGLoginActivity.class);
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("app_id", FxUtil.getAppId());
					intent.putExtra("app_key", FxUtil.getAppKey());
					intent.putExtra("orientation_landscape", FxUtil
							.getLandscape());
					intent.putExtra("forward", "userActivity");
					v.getContext().startActivity(intent);
				}
			}
		});

		serverView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_SERVER);
				Intent intent = new Intent(v.getContext(),
						FloatServerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				v.getContext().startActivity(intent);
				returnSourceToop();

			}
		});

		// Same login fallback as the user item, with "giftActivity" as the forward target.
		giftView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_GIFT);
				if (FloatApplication.user != null) {
					Intent intent = new Intent(v.getContext(),
							FloatGiftCenterActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					v.getContext().startActivity(intent);
					returnSourceToop();
				} else {

					Intent intent;

					String username = Util.getValueFromSharedPreferencesSave(
							"mg_prefix_username", v.getContext());
					String mgSig = Util.getValueFromSharedPreferencesSave(
							"mg_prefix_sig", v.getContext());
					if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(mgSig)) {
						intent = new Intent(v.getContext(),
								MGLoginingActivity.class);
					} else {
						intent = new Intent(v.getContext(),
								MGLoginActivity.class);
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("app_id", FxUtil.getAppId());
					intent.putExtra("app_key", FxUtil.getAppKey());
					intent.putExtra("orientation_landscape", FxUtil
							.getLandscape());
					intent.putExtra("forward", "giftActivity");
					v.getContext().startActivity(intent);
					returnSourceToop();
				}
			}
		});

		moreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_GAME);
				Intent intent = new Intent(v.getContext(),
						FloatMoreActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				v.getContext().startActivity(intent);
				returnSourceToop();
			}
		});
	}

	/**
	 * Plays the same collapse as the menu button but leaves the idle timer alone.
	 */
	private void returnSourceToop() {
		Animation anim = anim(true, false);
		anim.setAnimationListener(animListener);
		menuItemLay.setAnimation(anim);
		menuItemLay.startAnimation(anim);
	}

	/**
	 * 动画
	 * 
	 * @param back
	 * @param isleft
	 * @return Animation
	 */
	private synchronized Animation anim(boolean back, boolean isleft) {
		float start;
		float end;
		Interpolator interpolator;
		if (back) {
			start = 1;
			end = 0;
			interpolator = new AnticipateInterpolator();
		} else {
			start = 0;
			end = 1;
			interpolator = new OvershootInterpolator();
		}

		ScaleAnimation animation = new ScaleAnimation(start, end, 1, 1,
				ScaleAnimation.RELATIVE_TO_SELF, isleft ? 0 : 1,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		animation.setInterpolator(interpolator);
		return animation;
	}

	/**
	 * Adds the window only when it is not already attached. Exceptions, for example from addView,
	 * are logged and swallowed.
	 */
	public synchronized void showToolTip() {
		try {
			if (!MGUtil.checkIsExsistFloatWindow(context, mFloatLayout)) {
				mWindowManager.addView(mFloatLayout, wmParams);
				if (!isInit) {
					// On first show the intro runs; its own reschedule about 2 s later replaces
					// the timer started just below.
					initShowFloat();
					timer.cancel();
					timer = new Timer();
					task = new ScaleTimerTask();
					timer.schedule(task, delay);
				}
			} else {
				isInit = true;
			}
		} catch (Exception e) {
			Log.e("ToolBar", "显示工具条错误:" + e.getMessage());
		}
	}

	/**
	 * removeView throws if the layout is not attached, for example after a second hide; that
	 * exception is logged and swallowed.
	 */
	public synchronized void hideToolTip(Context context) {
		try {
			mWindowManager.removeView(mFloatLayout);
		} catch (Exception e) {
			Log.e("ToolBar", "隐藏工具条错误:" + e.getMessage());
		}
	}

	/**
	 * 更新悬浮窗
	 */
	public void update() {
		System.out.println("isNewMessage:" + isNewMessage + ">>isBindMobile>>"
				+ isBindMobile + "更新悬浮窗LOGO");
		if (isNewMessage || !isBindMobile) {
			System.out.println("显示有更新悬浮窗LOGO");
			mFloatUpdateFlag.setVisibility(View.VISIBLE);
			userUpdateFlagView.setVisibility(View.VISIBLE);
		} else {
			System.out.println("没有更新悬浮窗LOGO");
			mFloatUpdateFlag.setVisibility(View.GONE);
			userUpdateFlagView.setVisibility(View.GONE);
		}

	}

	/**
	 * Hides the badges without changing the flags, so the next update() may show them again.
	 */
	public void clean() {
		mFloatUpdateFlag.setVisibility(View.GONE);
		userUpdateFlagView.setVisibility(View.GONE);
	}

	/**
	 * 是否有新消息
	 * 
	 * @param isNew
	 */
	public void isNewMessage(boolean isNew) {
		this.isNewMessage = isNew;
	}

	/**
	 * 是否绑定手机
	 * 
	 * @param isBind
	 */
	public void isBindMobile(boolean isBind) {
		this.isBindMobile = isBind;
	}

	/**
	 * Clearing the singleton makes the next getInstance build a new instance and layout.
	 */
	public void destroyToolTip() {
		hideToolTip(null);
		floatView = null;
	}

	/**
	 * Intro sequence: after 1 s the menu expands, and after another 1 s it collapses. isInit is
	 * then set and a task flagged for init is scheduled, so its first tick posts code 3 to tuck
	 * the button.
	 */
	private void initShowFloat() {
		if (!isInit) {

			new Handler().postDelayed(new Runnable() {
				public void run() {

					menuLay.setVisibility(View.VISIBLE);
					Animation anim = anim(false, true);
					menuItemLay.setAnimation(anim);
					menuItemLay.startAnimation(anim);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Animation anim = anim(true, false);
							anim.setAnimationListener(animListener);
							menuItemLay.setAnimation(anim);
							menuItemLay.startAnimation(anim);
							isInit = true;
							timer.cancel();
							timer = new Timer();
							task = new ScaleTimerTask();
							task.setInit(true);
							timer.schedule(task, delay);
						}

					}, 1000);
				}

			}, 1000);

		}
	}

	/**
	 * Holds the last bind and new-message values, true and false at start, and pushes each change
	 * to the registered observers.
	 */
	public final class FlagObservable extends Observable {
		private boolean isBind = true;
		private boolean isNewMessage = false;

		public void setBind(boolean bind) {
			if (this.isBind != bind) {
				this.isBind = bind;
				setChanged();
			}
			// Observable delivers only after setChanged, so repeating the current value notifies
			// no one; only a real change reaches the observers, which then remove themselves.
			notifyObservers(this.isBind);
		}

		public void setNewMessage(boolean newMessage) {
			if (this.isNewMessage != newMessage) {
				this.isNewMessage = newMessage;
				setChanged();
			}
			notifyObservers(this.isNewMessage);

		}
	}

}
