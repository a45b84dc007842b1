/*
 * Runs an in-game recharge dialog. The user picks a payment tab, an amount and, for prepaid-card
 * tabs, a card type, number and password. After checks pass, a Pay object is built and either
 * opened as a web payment page or sent to the server as an order through PayInfoTask. The server's
 * order answer then goes to the Alipay SDK, the bank payment activity, or straight to success.
 * Every outcome ends in orderHandler, which reports to the caller's PaymentListener and shows a
 * result alert. The shared mutable state that ties these steps together is payMoney, curTabId and
 * curPayChannel.
 */
package com.vellalin.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.vellalin.activity.MGPayBankActivity;
import com.vellalin.adapter.RechangeAmountAdapter;
import com.vellalin.bean.Order;
import com.vellalin.bean.Pay;
import com.vellalin.common.PaymentTO;
import com.vellalin.error.VellalinError;
import com.vellalin.http.MGPayWebViewClient;
import com.vellalin.listener.CustomItemClickListener;
import com.vellalin.listener.CustomItemListener;
import com.vellalin.listener.PayInfoListener;
import com.vellalin.listener.PaymentListener;
import com.vellalin.listener.WebPayCallbackListener;
import com.vellalin.task.PayInfoTask;
import com.vellalin.utils.ProgressUtil;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.StrUtil;
import com.vellalin.utils.Util;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

@SuppressLint("NewApi")
public class MGRechargeDialog extends Dialog implements View.OnClickListener{
	/**
	 * Message codes handled by orderHandler. WHAT_PAY carries the Alipay result string in obj. The
	 * others may carry display text in obj and the order bundle in data.
	 */
	public static final int WHAT_PAY = 1002;
	public static final int WHAT_PAY_FALSE = 1001;
	public static final int WHAT_PAY_SUCCESS = 1003;
	public static final int WHAT_PAY_CANNEL=1004;//用户取消
	/*界面view*/
	private GridView unCardGrad;
	private GridView cardGrad;
	private final String TAG="VELLALIN_PAY";
	/*自定义单列列表listView*/
	private ListView listView;
	private TabHost tabHost;
	private EditText amountEdt;
	private TextView amountCardText;
	private TextView amountText;
	private TextView amountUnCardText;
	private MGAutoAlignTextView pomptCardText;
	private TextView pomptText;
	private TextView pomptUnCardText;
	private TextView cardDisableMsg;
	private View queryView;
	private TextView submitTv;
	private TextView unCardSubmitTv;
	private TextView cardSubmitTv;
	/*充值卡*/
	private EditText cardNumberEdt;
	private EditText cardPwdEdt;
	private AutoAddSpaceTextWatcher autoCardNumber;
	private AutoAddSpaceTextWatcher autoPwdNumber;
	/*充值卡类型*/
	private TextView cardTypeText;
	/*充值卡类型展开/收起按钮*/
	private ImageView mg_change_card_pop_fold_unfold;
	/*滑动框*/
	private ImageView img_card_scr;
	private ImageView img_uncard_scr;
	private ImageView img_fixed_scr;
	private MgScrollView scrollCard;
	private MgScrollView scrollUnCard;
	private MgScrollView scrollFixed;
	/*错误提示弹窗*/
	private MGCustomPopView pErrorWindow;
	
	/**
	 * Compared against rechargeType entries to choose between the no-card layout and the card
	 * layout.
	 */
	private final String TYPE_UN_CARD="1";//无卡支付
	private final String TYPE_CARD="2";//有卡支付
	private final String CARD_TYPE_GAME = "6";//游戏充值卡
	private final String CARD_TYPE_MOBILE = "4";//手机充值卡
	
	/**
	 * Each tab id is also the index into the parallel arrays below and the tag of its TabHost
	 * spec, so the arrays must stay in this order.
	 */
	private final int TABID_PAY=0;//支付宝充值
	private final int TABID_BANK=1;//银联
	private final int TABID_CF_THIRD=2;//财付通第三方
	private final int TABID_MOBILE=3;//手机充值卡
	private final int TABID_BANK_CARD=4;//信用卡
	private final int TABID_GAME=5;//游戏卡充值
	/*充值方式与充值渠道一一对应*/
	private String[] rechargeWay = {"支付宝","银联卡","财付通","手机充值卡","信用卡", "游戏卡充值"};
	/**
	 * rechargeWayFlag is sent as pay_way and rechargeType picks the layout. Each rechargeChannel
	 * row lists the channels for that tab. For card tabs, the column matches the row chosen in the
	 * card-type popup, e.g. game tab row 1 gives "22".
	 */
	private String[] rechargeWayFlag = {"2", "21", "3", "1", "21","20"};
	private String[] rechargeType = {"1", "1", "1", "2", "1", "2"};
	private String[] rechargeAmount = {"10", "20", "30", "50", "100", "300", "500"};
	private String[] rechargeCardAmount = {"1", "5", "6", "10", "15", "20", "30", "50", "100", "200", "500", "1000"};
	private String[][] rechargeChannel = { {"4"},{"23"},{"5"},{"3", "2", "1"},{"24"}, {"21", "22"} };
			
	private final String[] CARD_TYPE = {"移动充值卡", "联通充值卡", "电信充值卡",};
	private final String[] CARD_GAME_TYPE = {"盛大充值卡", "骏网充值卡"};
	/**
	 * Minimum lengths for card number and password, read only by checkCard; the number's upper
	 * bound of 20 is written inline there.
	 */
	private final int[] CARD_MOBILE_ID_LENGTH_ARRAY = {15};
	private final int[] CARD_MOBILE_PWD_LENGTH_ARRAY = {18};
	private final int[] CARD_GAME_ID_LENGTH_ARRAY = {15};
	private final int[] CARD_GAME_PWD_LENGTH_ARRAY = {8};
	private String payMoney;
	/*变更卡类型窗口*/
	private PopupWindow pWindow;
	/**
	 * Holds whichever card-type list the popup should show. initViews and tabCard swap it between
	 * CARD_TYPE and CARD_GAME_TYPE.
	 */
	private String[] selectorData = new String[8];
	/**
	 * True while the popup is considered open. The popup's dismiss listener also clears it, so it
	 * stays in step however the popup closes.
	 */
	private boolean flag=false;
	private int curTabId;
	private String curPayChannel;
	private boolean isSelectorAmount=false;
	
	private String cardNumber;
	private String cardPwd;
	/*弹窗数据*/
	private PopObservable obsable;
	/**
	 * Set only by initAmount in non-fixed mode. Both the default-amount index and the amount grid
	 * adapters use it.
	 */
	private int columns;
	private final int v_columsNum = 3;
	private final int l_columsNum = 5;
	/**
	 * setData marks a change only when given a different array reference.
	 * Observable.notifyObservers does nothing without a pending change, so passing the same array
	 * again does not rebuild the list.
	 */
	class PopObservable extends Observable {
	  private String[] data;
	  public String[] getData() {
	    return data;
	  }
	  public void setData(String[] data) {
	    if (!(this.data==data)) {
	      this.data = data;
	      setChanged();
	    }   
	    notifyObservers();
	  }
	}
	/*对弹窗数据监听*/
	Observer obs = new Observer() {
					  @Override
					  public void update(Observable observable, Object data) {
						  	adapter = null;
							adapter = new ArrayAdapter<String>(mContext,
									ResourceUtil.getLayoutId(mContext, "mg_card_item"),
									ResourceUtil.getId(mContext, "mg_adapter_item_textview"),selectorData);
							listView.setAdapter(adapter);
					  }
	};
	CustomItemListener listItemCallback = new CustomItemListener() {
		
		@Override
		public void OnError(String error) {
		}
		
		@Override
		public void OnComplement(Map<String, Object> map) {
			// The row position indexes both selectorData and the current tab's rechargeChannel
			// row: mobile tab row 0 gives channel "3", game tab row 1 gives "22".
			int position = (Integer) map.get("position");
			cardTypeText.setText( selectorData[position]);
			curPayChannel = rechargeChannel[curTabId][position];
			// tabCard hides the prompt and query views on the game tab, so picking a card type
			// brings them back.
			pomptCardText.setVisibility(View.VISIBLE);
			queryView.setVisibility(View.VISIBLE);
			// Game cards get their own hint, chosen by comparing the row text. Mobile card rows
			// match neither entry and keep the tab's prompt.
			if(selectorData[(Integer) map.get("position")].equals(CARD_GAME_TYPE[0])){
				String pompInfo = pomptMap.get("GAME_CARD_SHENG");
				pomptCardText.setText(pompInfo);
			}else if(selectorData[(Integer) map.get("position")].equals(CARD_GAME_TYPE[1])){
				String pompInfo = pomptMap.get("GAME_CARD_JUN");
				pomptCardText.setText(pompInfo);
			}
			showPopupWindow(false);
		}
	};
	/*有卡金额*/
	CustomItemListener cardItemCallback = new CustomItemListener() {
		
		@Override
		public void OnError(String error) {
		}
		
		@Override
		public void OnComplement(Map<String, Object> map) {
			// A card-grid tap sets both the shown amount and the amount that will be submitted.
			amountCardText.setText(String.valueOf(map.get("value"))+"元");
			payMoney = String.valueOf(map.get("value"));
		}
	};
	/*全民付*/
	CustomItemListener unCardItemCallback = new CustomItemListener() {
		
		@Override
		public void OnError(String error) {
		}
		
		@Override
		public void OnComplement(Map<String, Object> map) {
			// Order matters here. Clearing amountEdt runs its watcher, which sets payMoney to ""
			// and clears the grid highlight. payMoney is assigned afterwards so the tapped value
			// wins.
			isSelectorAmount=true;
			amountEdt.setText("");
			amountUnCardText.setText(String.valueOf(map.get("value"))+"元");
			payMoney = String.valueOf(map.get("value"));
		}
	};

	private PaymentListener paymentListener;

	private Context mContext;
	private String appId;
	private String appKey;
	private PaymentTO payment;
	private boolean isLandscape;
	/*支付类型，是全民付还是固定支付*/
	private boolean isFixed;
	//用以转发信息
	@SuppressLint("HandlerLeak")
	Handler orderHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			StringBuilder errMsg=new StringBuilder("");
			Bundle bundle = new Bundle();
			if(payProgressDialog!=null&&payProgressDialog.isShowing()){
				ProgressUtil.dismiss(payProgressDialog);
			}
			switch (msg.what) {
				case WHAT_PAY_SUCCESS:
					// A bundle attached by the sender, such as payData, is passed on as is;
					// otherwise a minimal bundle with state "success" is reported.
					if(msg.peekData()!=null){
						bundle = msg.getData();
					}else{
						bundle.putString("state", "success");
					}
					if(msg.obj!=null&&msg.obj instanceof String){
						errMsg.append(String.valueOf(msg.obj));
					}else{
						errMsg.append("支付成功,请进入游戏查看");
					}
					paymentListener.onComplete(bundle);
					break;
				case WHAT_PAY_FALSE:
					if(msg.obj!=null&&msg.obj instanceof String){
						errMsg.append(String.valueOf(msg.obj));
					}else{
						errMsg.append("支付失败");
					}
					// The listener always receives the same generic failure; the specific text in
					// obj appears only in the alert.
					paymentListener.onVellalinError(new VellalinError("支付失败"));
					break;
				case WHAT_PAY_CANNEL:
					errMsg.append("取消支付");
					paymentListener.onCannel();
		            break;
	       	 	case WHAT_PAY:
	    			// Only the part before the first ";" is searched, and by substring. The
	    			// mapping is: "9000" completes, "6001" cancels, "8000", "4001", "4000" and
	    			// "6002" go to onError with their own text, and anything else is a generic
	    			// failure.
	    			String  resultInfo = msg.obj.toString();
	                String  resultStatus = resultInfo.split("\\;")[0];
	                if (resultStatus.indexOf("9000") >= 0) {
	                	if(msg.getData()!=null){
							bundle = msg.getData();
						}else{
							bundle.putString("state", "success");
						}
	                	errMsg.append("支付成功,请进入游戏查看");
	                	paymentListener.onComplete(bundle);
	                }else if(resultStatus.indexOf("8000")>=0){
	                	errMsg.append("正在处理中");
	        			paymentListener.onError(new Error("正在处理中"));
	                }else if(resultStatus.indexOf("4001")>=0){
	                	errMsg.append("支付失败");
	        			paymentListener.onError(new Error("签名参数错误"));
	                }else if(resultStatus.indexOf("4000")>=0){
	                	errMsg.append("支付失败");
	        			paymentListener.onError(new Error("订单支付失败"));
	                }else if(resultStatus.indexOf("6001")>=0){
	                	errMsg.append("取消支付");
	                	paymentListener.onCannel();
	                }else if(resultStatus.indexOf("6002")>=0){
	                	errMsg.append("网络异常");
	        			paymentListener.onError(new Error("网络异常"));
	                }else{
	                	errMsg.append("支付失败");
	        			paymentListener.onError(new Error("支付失败"));
	                }
	                break;
	        	default:
	        		break;
			}
			 // The alert is built for every message code, after the listener has already been
			 // called.
			 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		     builder.setTitle("支付结果通知");
		     builder.setMessage(errMsg.toString());
		     builder.setCancelable(false);
		     builder.setInverseBackgroundForced(true);
		     builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                    if(payProgressDialog!=null&&payProgressDialog.isShowing()){
		        				ProgressUtil.dismiss(payProgressDialog);
		        			}
		        			MGRechargeDialog.this.dismiss();
		                }
		            });
		     builder.create().show();
		};
	};
	/*订单处理监听器*/
	PayInfoListener orderCallback = new PayInfoListener() {
		@Override
		public void onGotPayInfo(Order order) {
			String msg=null;
			Message message=new Message();
			if(order == null || !"000".equals(order.getResponse_code())){
				if(order!=null){
					// Codes starting with "4" show a generic system error instead of the server's
					// text. For example, a code of "401" shows 系统错误, while a code of "201" shows
					// the server's response_msg.
					if(order.getResponse_code().startsWith("4")){
						msg = "系统错误";
					}else{
						msg = order.getResponse_msg();
					}
				}else{
					msg = "蘑菇服务器异常,请联系管理员.";
				}
				message.what = WHAT_PAY_FALSE;
				message.obj=msg;
				orderHandler.sendMessage(message);
			}else{
				payDispose(order);
			}
		}
	};
	
	private ProgressDialog payProgressDialog;
	private PayInfoTask payInfoTask;

	/**
	 * Stores the caller's configuration, then runs initAmount so payMoney holds a default before
	 * any view exists. In fixed mode this needs payment.paymoney and payment.count to be numeric
	 * strings.
	 */
	public MGRechargeDialog(Context context, String appid, String appkey,boolean isLandscape,boolean isFixed,PaymentTO payment,PaymentListener paymentListener) {
		super(context);
		mContext = context;
		appId = appid;
		appKey = appkey;
		this.isLandscape = isLandscape;
		this.isFixed = isFixed;
		this.paymentListener = paymentListener;
		this.payment=payment;
		initAmount(rechargeAmount);
	}
	
	/**
	 * The order bundle that payDispose fills. It is created once and reused for later payments,
	 * and the Alipay thread and bankCallback attach it to their messages.
	 */
	private Bundle payData;
	/*银联支付监听器*/
	private PaymentListener bankCallback=new PaymentListener() {
		
		@Override
		public void onVellalinError(VellalinError vellalinError) {
			orderHandler.sendEmptyMessage(WHAT_PAY_FALSE);
		}
		
		@Override
		public void onError(Error e) {
			orderHandler.sendEmptyMessage(WHAT_PAY_FALSE);
		}
		
		@Override
		public void onComplete(Bundle values) {
			Message message = new Message();
			message.what = WHAT_PAY_SUCCESS;
			message.setData(payData);
			orderHandler.sendMessage(message);
		}

		@Override
		public void onCannel() {
			Message message = new Message();
			message.what = WHAT_PAY_CANNEL;
			message.setData(payData);
			orderHandler.sendMessage(message);
		}
	};
	/*三方网页支付监听器*/
	private WebPayCallbackListener webCallbackListener = new WebPayCallbackListener(){

		@Override
		public void onComplete(Bundle values) {
			orderHandler.sendEmptyMessage(WHAT_PAY_SUCCESS);
		}

		@Override
		public void onCancel(Bundle values) {
			orderHandler.sendEmptyMessage(WHAT_PAY_CANNEL);
		}

		@Override
		public void onVellalinError(VellalinError vellalinError) {
			orderHandler.sendEmptyMessage(WHAT_PAY_FALSE);
		}

		@Override
		public void onError(Error e) {
			orderHandler.sendEmptyMessage(WHAT_PAY_FALSE);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getContext().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		((Activity)mContext).setRequestedOrientation(isLandscape?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(ResourceUtil.getLayoutId(mContext, "mg_recharge_at"));
		// Prompts and views must exist before initTab, because initTab fires the tab listener at
		// once and that listener reads pomptMap and nearly every view.
		initPopmtInfo();
		initViews();
		/*初始化tab*/
		initTab();
		
	}
	/*提示信息*/
	private Map<String, String> pomptMap;
	/**
	 * Hint texts keyed by tab. setPomptInfo reads them per tab, and listItemCallback reads the two
	 * game-card keys.
	 */
	private void initPopmtInfo(){
		pomptMap = new HashMap<String, String>();
		pomptMap.put("CF_THIRD", "1、若在财付通官方页面出现支付问题,可拨打腾讯客服热线:0755-86013860。\n"+
								"2、支付完成后，建议您在3-5分钟后查看到账情况；如未及时到账可通过正下方联系方式联系蘑菇官方客服。");
		pomptMap.put("MOBILE", "1、支持全国通用的移动、联通、电信充值卡，充值时请务必输入正确的卡号和密码。\n"+
							   "2、请您选择正确的充值卡面额，以免造成充值失败或卡内资金损失。\n" +
							   "3、由于网络原因充值到账可能存在延迟，若10分钟内未到账您可通过正下方的联系方式联系蘑菇官方客服。");
		pomptMap.put("GAME_CARD_JUN", "1、所选面值请于充值卡实际面值保持一致,以免造成充值失败或卡内资金损失。\n"+
							   		  "2、只支持骏网一卡通,专属卡用户请按照卡面提示进行充值。");
		pomptMap.put("GAME_CARD_SHENG", "1、请使用卡号以CS、S、CA、YA、YB、YC、YD或80133开头的“盛大互动娱乐卡”进行支付。\n"+
									    "2、所选面值请于充值卡实际面值保持一致,以免造成充值失败或卡内资金损失。");
		pomptMap.put("BANK", "1、支持工、招、建、中、农等主流银行。\n"+
							 "2、支付完成后,建议您在3-5分钟后查看到账情况;如未及时到账可通过正下方联系方式联系蘑菇官方客服。");
		pomptMap.put("BANK_CARD", "1、支持工、招、建、中、农等主流银行。\n"+
								  "2、支付完成后,建议您在3-5分钟后查看到账情况;如未及时到账可通过正下方联系方式联系蘑菇官方客服。");
		pomptMap.put("PAY", "1、请确认无误后去支付宝付款。\n"+
							"2、支付完成后,建议您在3-5分钟后查看到账情况;如未及时到账可通过正下方联系方式联系蘑菇官方客服。");
}
	
	/**
	 * Looks up views by resource name through ResourceUtil and wires every click, scroll and text
	 * listener. It also builds the card-type popup with its list and the error popup.
	 */
	private void initViews() {
		setCancelable(false);
		amountEdt = (EditText) findViewById(ResourceUtil.getId(mContext, "mg_recharge_amount_edt"));
		amountEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int lenth) {
				// payMoney mirrors the typed text. In non-fixed mode, typing clears the grid
				// highlight, but an empty value from a programmatic clear leaves the highlight
				// alone.
				payMoney = s.toString();
				if(!isFixed){
					if(!"".equals(s.toString())){
						resetUnCardGrid();
					}
					amountUnCardText.setText(""+s+"元");
				}else{
					amountText.setText(""+s+"元");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		unCardGrad = (GridView) findViewById(ResourceUtil.getId(mContext, "mg_recharge_grid_view"));
		cardGrad = (GridView) findViewById(ResourceUtil.getId(mContext, "mg_recharge_card_grid_view"));
		unCardGrad.setOnItemClickListener(new CustomItemClickListener(mContext, unCardItemCallback));
		cardGrad.setOnItemClickListener(new CustomItemClickListener(mContext, cardItemCallback));
		
		pomptText = (TextView) findViewById(ResourceUtil.getId(mContext, "mg_prompt_tv"));
		pomptCardText = (MGAutoAlignTextView) findViewById(ResourceUtil.getId(mContext, "mg_card_prompt_tv"));
		pomptUnCardText = (TextView) findViewById(ResourceUtil.getId(mContext, "mg_prompt_uncard_tv"));
		cardDisableMsg = (TextView)findViewById(ResourceUtil.getId(mContext, "mg_recharge_card_disabled_tv"));
		amountText = (TextView) findViewById(ResourceUtil.getId(mContext, "mg_recharge_amount_tv"));
		amountCardText = (TextView) findViewById(ResourceUtil.getId(mContext, "mg_recharge_amount_card_tv"));
		amountUnCardText = (TextView) findViewById(ResourceUtil.getId(mContext, "mg_recharge_amount_uncard_tv"));
		/*Scroll*/
		scrollCard = (MgScrollView)findViewById(ResourceUtil.getId(mContext, "mg_rechange_card_scr"));
		scrollUnCard = (MgScrollView)findViewById(ResourceUtil.getId(mContext, "mg_rechange_uncard_scr"));
		scrollFixed = (MgScrollView)findViewById(ResourceUtil.getId(mContext, "mg_rechange_fixed_scr"));
		img_card_scr=(ImageView) findViewById(ResourceUtil.getId(mContext, "img_card_scr"));
		img_uncard_scr=(ImageView) findViewById(ResourceUtil.getId(mContext, "img_uncard_scr"));
		img_fixed_scr=(ImageView) findViewById(ResourceUtil.getId(mContext, "img_fixed_scr"));
		/*充值卡*/
		cardNumberEdt = (EditText) findViewById(ResourceUtil.getId(mContext, "mg_card_number_edt"));
		cardPwdEdt = (EditText) findViewById(ResourceUtil.getId(mContext, "mg_card_password_edt"));
		queryView = findViewById(ResourceUtil.getId(mContext, "mg_query_card_lay"));
		autoCardNumber = new AutoAddSpaceTextWatcher(cardNumberEdt);
		autoPwdNumber = new AutoAddSpaceTextWatcher(cardPwdEdt);
		scrollCard.setOnScrollStateChanged(new MgScrollView.OnScrollStateChanged(){
			@Override
			public void ScrollTop() {
				img_card_scr.setImageResource(ResourceUtil.getDrawableId(mContext, "mg_ic_unfold_normal"));
			}

			@Override
			public void ScrollBottom() {
				img_card_scr.setImageResource(ResourceUtil.getDrawableId(mContext, "mg_ic_fold_normal"));
			}
		});
		scrollCard.setOnDrawComplete(new MgScrollView.OnDrawComplete(){

			@Override
			public void onDrawFinished() {
				// The fold arrow is hidden when the content fits, that is when the view height is
				// at least the scroll range; the same check follows for the other two scroll
				// views.
				System.out.println("CardHaveScroll:"+scrollCard.getHeight()+"---"+scrollCard.computeVerticalScrollRange());
				if(scrollCard.getHeight()>=scrollCard.computeVerticalScrollRange()){
					img_card_scr.setVisibility(View.INVISIBLE);
				}else{
					img_card_scr.setVisibility(View.VISIBLE);
				}
			}});
		scrollUnCard.setOnScrollStateChanged(new MgScrollView.OnScrollStateChanged(){
			@Override
			public void ScrollTop() {
				img_uncard_scr.setImageResource(ResourceUtil.getDrawableId(mContext, "mg_ic_unfold_normal"));
			}

			@Override
			public void ScrollBottom() {
				img_uncard_scr.setImageResource(ResourceUtil.getDrawableId(mContext, "mg_ic_fold_normal"));
			}
		});
		scrollUnCard.setOnDrawComplete(new MgScrollView.OnDrawComplete(){

			@Override
			public void onDrawFinished() {
				System.out.println("UnCardHaveScroll:"+scrollUnCard.getHeight()+"---"+scrollUnCard.computeVerticalScrollRange());
				if(scrollUnCard.getHeight()>=scrollUnCard.computeVerticalScrollRange()){
					img_uncard_scr.setVisibility(View.INVISIBLE);
				}else{
					img_uncard_scr.setVisibility(View.VISIBLE);
				}
			}});
		scrollFixed.setOnScrollStateChanged(new MgScrollView.OnScrollStateChanged(){
			@Override
			public void ScrollTop() {
				img_fixed_scr.setImageResource(ResourceUtil.getDrawableId(mContext, "mg_ic_unfold_normal"));
			}

			@Override
			public void ScrollBottom() {
				img_fixed_scr.setImageResource(ResourceUtil.getDrawableId(mContext, "mg_ic_fold_normal"));
			}
		});
		scrollFixed.setOnDrawComplete(new MgScrollView.OnDrawComplete(){

			@Override
			public void onDrawFinished() {
				System.out.println("FixedHaveScroll:"+scrollFixed.getHeight()+"---"+scrollFixed.computeVerticalScrollRange());
				if(scrollFixed.getHeight()>=scrollFixed.computeVerticalScrollRange()){
					img_fixed_scr.setVisibility(View.INVISIBLE);
				}else{
					img_fixed_scr.setVisibility(View.VISIBLE);
				}
			}});
		cardTypeText = (TextView) findViewById(ResourceUtil.getId(mContext, "mg_card_type_edit"));
		// The popup's layout is inflated separately from the dialog content, so listView must be
		// found on this view and not through findViewById.
		View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "mg_card_window"), null,false);
		listView = (ListView) view.findViewById(ResourceUtil.getId(mContext, "mg_listview"));
		submitTv = (TextView)findViewById(ResourceUtil.getId(mContext, "mg_rechange_submit_tv"));
		unCardSubmitTv = (TextView)findViewById(ResourceUtil.getId(mContext, "mg_rechange_uncard_submit_tv"));
		cardSubmitTv = (TextView)findViewById(ResourceUtil.getId(mContext, "mg_rechange_card_submit_tv"));
		/*窗口设置*/
		selectorData = CARD_TYPE;
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		obsable = new PopObservable();
		obsable.addObserver(obs);
		listView.setOnItemClickListener(new CustomItemClickListener(mContext, listItemCallback));
		pWindow = new PopupWindow(mContext);
		pWindow.setContentView(view);
		pWindow.setWidth(LayoutParams.WRAP_CONTENT);
		pWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// Outside touches close the popup because it has a background drawable and is set
		// outside-touchable and focusable.
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);
		// Runs however the popup closes, whether by outside tap or by selection, so flag and the
		// arrow icon always return to the closed state.
		pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
            @Override  
            public void onDismiss() {  
            	flag=false;
            	mg_change_card_pop_fold_unfold.setBackgroundResource(ResourceUtil.getDrawableId(mContext,"mg_image_btn_unfold"));
            }  
        });
		// Shared popup that checkSubmit and checkCard point at the field holding the bad input.
		pErrorWindow = new MGCustomPopView(mContext,50,50,"提示");
		/*Image*/
		mg_change_card_pop_fold_unfold = (ImageView) findViewById(ResourceUtil.getId(mContext,"mg_card_type_fold_unfold"));
		mg_change_card_pop_fold_unfold.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "mg_image_btn_unfold"));
		tabHost = (TabHost)findViewById(ResourceUtil.getId(mContext, "mg_recharge_tabhost"));
		// payMoney was already set in the constructor, so the first display is e.g. "100元" in
		// portrait non-fixed mode.
		if(!isFixed){
			amountUnCardText.setText(payMoney+"元");
			amountCardText.setText(payMoney+"元");
		}else{
			amountText.setText(payMoney+"元");
			amountCardText.setText(payMoney+"元");
		}
		// Landscape uses 5 columns and portrait 3, the same counts initAmount uses to find the
		// middle cell.
		if(isLandscape){
			unCardGrad.setNumColumns(l_columsNum);
			cardGrad.setNumColumns(l_columsNum);
		}else{
			unCardGrad.setNumColumns(v_columsNum);
			cardGrad.setNumColumns(v_columsNum);
		}
		mg_change_card_pop_fold_unfold.setOnClickListener(this);
		cardTypeText.setOnClickListener(this);
		findViewById(ResourceUtil.getId(mContext, "title_back_lay")).setOnClickListener(this);
		submitTv.setOnClickListener(this);
		unCardSubmitTv.setOnClickListener(this);
		cardSubmitTv.setOnClickListener(this);
		queryView.setOnClickListener(this);
	}
	
	/**
	 * 初始化tab
	 */
	@SuppressWarnings("deprecation")
	private void initTab() {
		try {
		tabHost.setup();
			for (int i = 0; i < rechargeWay.length; i++) {
				/*选中背景以及字体设置*/
				RelativeLayout indicatorView = (RelativeLayout) LayoutInflater
						.from(mContext).inflate(
								ResourceUtil.getLayoutId(mContext, "mg_recharge_tab"), null);
				TextView tabText = (TextView) indicatorView.findViewById(ResourceUtil.getId(mContext, "tab_view"));
				tabText.setText(rechargeWay[i]);
				if (!isFixed) {// 全民付
					if (rechargeType[i].equals(TYPE_UN_CARD)) {// 全民付-无卡
						tabHost.addTab(tabHost
								.newTabSpec(String.valueOf(i))
								.setContent(ResourceUtil.getId(mContext, "mg_unfixed_bank_lay"))
								.setIndicator(indicatorView));
					} else {// 全民付-有卡
						tabHost.addTab(tabHost
								.newTabSpec(String.valueOf(i))
								.setContent(ResourceUtil.getId(mContext, "mg_rechange_card_lay"))
								.setIndicator(indicatorView));
					}
				} else {// 固定支付
					if (rechargeType[i].equals(TYPE_UN_CARD)) {// 固定支付-无卡
						tabHost.addTab(tabHost
								.newTabSpec(String.valueOf(i))
								.setContent(ResourceUtil.getId(mContext, "mg_fixed_bank_lay"))
								.setIndicator(indicatorView));
					} else {// 固定支付-有卡
						tabHost.addTab(tabHost
								.newTabSpec(String.valueOf(i))
								.setContent(ResourceUtil.getId(mContext, "mg_rechange_card_lay"))
								.setIndicator(indicatorView));
					}
				}
			}
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					// Tags are index strings, so parsing gives the tab id used for every parallel
					// array.
					int tabID = Integer.parseInt(tabId);
					curTabId = tabID;
					TextView textView  = null;
					// Every indicator is reset to the unselected colours before the chosen one is
					// highlighted, so exactly one tab looks selected.
					for(int i =0;i < rechargeWay.length ;i++){
						textView = (TextView)tabHost.getTabWidget().getChildAt(i).findViewById(ResourceUtil.getId(mContext, "tab_view"));
						TextView diverView = (TextView)tabHost.getTabWidget().getChildAt(i).findViewById(ResourceUtil.getId(mContext, "tab_diver"));
						textView.setBackgroundColor(Color.parseColor("#434343"));
						textView.setTextColor(Color.parseColor("#c9c9c9"));
						diverView.setBackgroundColor(Color.parseColor("#434343"));
					}
					textView = (TextView)tabHost.getTabWidget().getChildAt(tabID).findViewById(ResourceUtil.getId(mContext, "tab_view"));
					TextView diverView = (TextView)tabHost.getTabWidget().getChildAt(tabID).findViewById(ResourceUtil.getId(mContext, "tab_diver"));
					textView.setBackgroundColor(Color.parseColor("#ffd829"));
					textView.setTextColor(Color.parseColor("#3c3c3c"));
					diverView.setBackgroundColor(Color.WHITE);
					
					if (rechargeType[tabID].equals(TYPE_UN_CARD)) {
						tabUnCard(tabID);
						if(isFixed){
							// The submit label is the tab title plus 支付, set on whichever button
							// belongs to the current layout.
							submitTv.setText(textView.getText()+"支付");
						}else{
							unCardSubmitTv.setText(textView.getText()+"支付");
						}
					} else {
						tabCard(tabID);
						cardSubmitTv.setText(textView.getText()+"支付");
					}
					setPomptInfo(tabID);
				}
			});
			// setCurrentTab ignores the tab that is already current. Moving to tab 1 and back
			// makes the listener run, leaving tab 0 configured and highlighted.
			tabHost.setCurrentTab(1);
			tabHost.setCurrentTab(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/*放提示语句*/
	private void setPomptInfo(int tabID){
		String pompInfo = "";
		switch (tabID) {
		case TABID_PAY:
			pompInfo = pomptMap.get("PAY");
			break;
		case TABID_BANK:
			pompInfo = pomptMap.get("BANK");
			break;
		case TABID_CF_THIRD:
			pompInfo = pomptMap.get("CF_THIRD");
			break;
		case TABID_MOBILE:
			pompInfo = pomptMap.get("MOBILE");
			break;
		case TABID_BANK_CARD:
			pompInfo = pomptMap.get("BANK_CARD");
			break;
		case TABID_GAME:
			pompInfo = "";
			break;
		default:
			break;
		}
		if(isFixed){
			if (rechargeType[tabID].equals(TYPE_UN_CARD)) {// 固定支付-无卡
				pomptText.setText(pompInfo);
			} else {// 固定支付-有卡
				pomptCardText.setText(pompInfo);
			}
		}else{
			if (rechargeType[tabID].equals(TYPE_UN_CARD)) {// 全民付-无卡
				pomptUnCardText.setText(pompInfo);
			} else {// 全民付-有卡
				pomptCardText.setText(pompInfo);
			}
		}
	}
	/*初始化支付金额*/
	@SuppressWarnings("deprecation")
	private void initAmount(String[] amount){
		if (isFixed) {
			payMoney = String.valueOf((Integer.parseInt(payment.paymoney)*Integer.parseInt(payment.count)));
		}else{
			if(isLandscape){
				columns = l_columsNum; 
			}else{
				columns = v_columsNum;  
			}
			// With 7 amounts in portrait (3 columns): 7/3/2*3 + 1 = 4, giving "100". In landscape
			// (5 columns): 7/5/2*5 + 2 = 2, giving "30". With the 12 card amounts both give index
			// 7, "50".
			payMoney = amount[amount.length / columns / 2 * columns + columns / 2];
		}
	}
	
	/**
	 * 无卡
	 */
	private ArrayAdapter adapter;
	/**
	 * In non-fixed mode it rebuilds the amount grid and highlights the default cell if cells
	 * already exist. The channel is the only entry of the tab's row, e.g. the bank tab gives "23".
	 * In fixed mode the adapter is left as it was.
	 */
	private void tabUnCard(int tabID) {
		if(!isFixed){//全民付
			adapter = new RechangeAmountAdapter<String>(mContext,columns,ResourceUtil.getLayoutId(mContext, "mg_recharge_grid_item"),
					ResourceUtil.getId(mContext, "itemText"), rechargeAmount);
			if(unCardGrad.getChildCount()>0){
				// Uses the same middle-cell formula as initAmount, applied to the child count: 7
				// cells in portrait select child 4.
				View view = unCardGrad.getChildAt(unCardGrad.getChildCount()/columns/2*columns+columns/2);
				view.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "mg_linear_focus_bold"));
				TextView textView = (TextView)view.findViewById(ResourceUtil.getId(mContext, "itemText"));
				textView.setTextColor(Color.parseColor("#ffffff"));
				// Cleared before payMoney is assigned, because the edit's watcher would otherwise
				// overwrite payMoney with "".
				amountEdt.setText("");
				payMoney = textView.getText().toString();
				amountUnCardText.setText(textView.getText()+"元");	
			}
		}
		curPayChannel = rechargeChannel[tabID][0];
		unCardGrad.setAdapter(adapter);
	}
	/**
	 * 有卡
	 */
	private void tabCard(int tabID) {
		String[] amount;
		if(tabID==TABID_MOBILE){
			amount = rechargeAmount;// 有卡
			pomptCardText.setVisibility(View.VISIBLE);
			queryView.setVisibility(View.VISIBLE);
			// Mobile cards take digits only and are grouped by the space watcher. The limit of 24
			// fits 20 digits plus the 4 inserted spaces.
			cardNumberEdt.setKeyListener(DigitsKeyListener.getInstance(mContext.getResources().getString(ResourceUtil.getStringId(mContext, "mg_recharge_number_digits"))));
			cardNumberEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
			cardNumberEdt.addTextChangedListener(autoCardNumber);
			cardNumberEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(24) });// 24
			cardPwdEdt.setKeyListener(DigitsKeyListener.getInstance(mContext.getResources().getString(ResourceUtil.getStringId(mContext, "mg_recharge_number_digits"))));
			cardPwdEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
			cardPwdEdt.addTextChangedListener(autoPwdNumber);
			cardPwdEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(24) });// 24
			selectorData = CARD_TYPE;
		}else{
			amount = rechargeCardAmount;
			pomptCardText.setVisibility(View.GONE);
			queryView.setVisibility(View.GONE);
			// Game cards take text input from a different allowed-character set, with no grouping
			// and at most 20 characters.
			cardNumberEdt.setKeyListener(DigitsKeyListener.getInstance(mContext.getResources().getString(ResourceUtil.getStringId(mContext, "mg_recharge_digits"))));
			cardNumberEdt.setInputType(InputType.TYPE_CLASS_TEXT);
			cardNumberEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });// 20
			cardNumberEdt.removeTextChangedListener(autoCardNumber);
			cardPwdEdt.setKeyListener(DigitsKeyListener.getInstance(mContext.getResources().getString(ResourceUtil.getStringId(mContext, "mg_recharge_digits"))));
			cardPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT);
			cardPwdEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });// 20
			cardPwdEdt.removeTextChangedListener(autoPwdNumber);
			selectorData = CARD_GAME_TYPE;
		}
		// Fixed mode hides the amount grid and shows the form only if the fixed amount is one of
		// the tab's denominations. For example, "12" on the mobile tab shows the disabled message,
		// while "15" on the game tab shows the form.
		if(isFixed){
			cardGrad.setVisibility(View.GONE);
			if(!checkCardAmount(tabID)){
				cardDisableMsg.setVisibility(View.VISIBLE);
				cardSubmitTv.setVisibility(View.GONE);
				findViewById(ResourceUtil.getId(mContext, "mg_recharge_card_info_lay")).setVisibility(View.GONE);
			}else{
				cardDisableMsg.setVisibility(View.GONE);
				cardSubmitTv.setVisibility(View.VISIBLE);
				findViewById(ResourceUtil.getId(mContext, "mg_recharge_card_info_lay")).setVisibility(View.VISIBLE);
				amountCardText.setText(payMoney+"元");
				cardTypeText.setText("");
				// The channel is cleared so checkSubmit demands a card-type choice before
				// submitting.
				curPayChannel = "";
			}
		}else{
			adapter = new RechangeAmountAdapter<String>(mContext,columns,ResourceUtil.getLayoutId(mContext, "mg_recharge_grid_item"),
					ResourceUtil.getId(mContext, "itemText"), amount);
			cardGrad.setVisibility(View.VISIBLE);
			// Radio marks from the previous tab are cleared, and the default amount is recomputed
			// for this tab's list: "100" for mobile in portrait, "50" for game cards.
			resetPopView();//重置页面
			if(rechargeWay[tabID].equals(rechargeWay[TABID_MOBILE])){
				initAmount(rechargeAmount);
			}else{
				initAmount(rechargeCardAmount);
			}
			amountCardText.setText(payMoney+"元");
			cardTypeText.setText("");
			curPayChannel = "";
		}
		// The card number and password are cleared on every card-tab switch so a mobile card's
		// entry never carries over to a game card.
		cardNumberEdt.setText("");
		cardPwdEdt.setText("");
		cardGrad.setAdapter(adapter);
	}
	/**
	 * 重置unCardGird
	 */
	private void resetUnCardGrid(){
		for(int i = 0 ; i < unCardGrad.getChildCount(); i++){
			View tempView = unCardGrad.getChildAt(i);
			tempView.setBackgroundResource(ResourceUtil.getDrawableId(mContext,"mg_linear_normal_bord"));
			View textView = tempView.findViewById(ResourceUtil.getId(mContext,"itemText"));
			if(textView instanceof TextView){
				((TextView) textView).setTextColor(Color.parseColor("#626262"));
			}
		}
	}
	/**
	 * 当前充值金额与固定充值金额是否吻合
	 */
	private boolean checkCardAmount(int tabID){
		boolean flag = false;
		String[] amount;
		if(tabID==TABID_MOBILE){
			amount = rechargeAmount;
		}else{
			amount = rechargeCardAmount;
		}
		for(int i = 0 ; i <amount.length;i++){
			if(payMoney.equals(amount[i])){
				flag = true;
			}
		}
		return flag;
	}
	/**
	 * 设置PopView数据
	 */
	private void setSeletorData(String[] data){
		selectorData = new String[data.length];
		selectorData = data;
		obsable.setData(selectorData);
	}
	
	/**
	 * 重置pop状态
	 */
	private void resetPopView(){
		for(int i = 0 ; i <listView.getChildCount();i++){
			View tempView = listView.getChildAt(i).findViewById(ResourceUtil.getId(mContext, "mg_adaper_item_radio"));
			if(tempView instanceof RadioButton){
				((RadioButton)tempView).setChecked(false);
			}
		}
	}
	/**
	 * 切换充值卡类型选择框
	 */
	private void checkPopupWindow(){
		if(pWindow.isShowing()){
			showPopupWindow(false);
			flag=false;
			mg_change_card_pop_fold_unfold.setBackgroundResource(ResourceUtil.getDrawableId(mContext,"mg_image_btn_unfold"));
		}else{
			if(flag){//更新类别数据-关闭选择框
				showPopupWindow(false);
				flag=false;
				mg_change_card_pop_fold_unfold.setBackgroundResource(ResourceUtil.getDrawableId(mContext,"mg_image_btn_unfold"));
			}
			else if(!pWindow.isShowing()){
				showPopupWindow(true);
				flag=true;
				mg_change_card_pop_fold_unfold.setBackgroundResource(ResourceUtil.getDrawableId(mContext,"mg_image_btn_fold"));
			}
		}
	}
	/**
	 * 显示充值卡类型选择框
	 * @param flag true:显示；false：隐藏
	 */
	private void showPopupWindow(boolean flag){
		// The popup is sized to the card-type field before dropping down under it, so the list
		// lines up with the field.
		if(flag){
			pWindow.setWidth(cardTypeText.getWidth());
			pWindow.showAsDropDown(cardTypeText);
			pWindow.update();
		}else{
			pWindow.dismiss();
		}
	}
	@Override
	public void onBackPressed() {
			if(paymentListener!= null){
				Bundle bundle = new Bundle();
				bundle.putString("state", "308");
				paymentListener.onComplete(bundle);
			}
			this.dismiss();
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		// The type field and its arrow both open the popup. The list is refreshed first so it
		// shows the current tab's card types.
		if(v.getId() == ResourceUtil.getId(mContext, "mg_card_type_edit")){
			setSeletorData(selectorData);
			checkPopupWindow();
		}
		else if(v.getId() == ResourceUtil.getId(mContext, "title_back_lay")){
			this.dismiss();
		}
		else if (v.getId() == ResourceUtil.getId(mContext, "mg_card_type_fold_unfold")) {
			setSeletorData(selectorData);
			checkPopupWindow();
		}else if(v.getId()==ResourceUtil.getId(mContext, "mg_rechange_submit_tv")){
			// The error buffer is filled by checkSubmit but only logged.
			StringBuffer error = new StringBuffer();
			if(checkSubmit(error,TYPE_UN_CARD,curTabId)){
				setSubmitEnable(false);
				payment(curTabId);
			}
		}else if(v.getId()==ResourceUtil.getId(mContext, "mg_rechange_uncard_submit_tv")){
			StringBuffer error = new StringBuffer();
			if(checkSubmit(error,TYPE_UN_CARD,curTabId)){
				setSubmitEnable(false);
				payment(curTabId);
			}
		}else if(v.getId()==ResourceUtil.getId(mContext, "mg_rechange_card_submit_tv")){
			StringBuffer error = new StringBuffer();
			cardNumber = cardNumberEdt.getText().toString().trim();
			cardPwd = cardPwdEdt.getText().toString().trim();
			//删除字符串中的空格
			cardNumber = StrUtil.removeBr(cardNumber);
			cardPwd = StrUtil.removeBr(cardPwd);
			// Card values are read before checkSubmit because checkSubmit and checkCard read the
			// cardNumber and cardPwd fields.
			if(!checkSubmit(error,TYPE_CARD,curTabId)){
				System.out.println("submitError1:"+error);
			}else{
				setSubmitEnable(false);
				payment(curTabId);
			}
		}else if(v.getId()==ResourceUtil.getId(mContext, "mg_query_card_lay")){
			// Opens a status-query page for the mobile tab, or for game channel "21" or "22". In
			// any other state url stays empty and nothing opens.
			String url = "";
			String titleName = "";
			if(curTabId == TABID_MOBILE){
				url="https://exchange.19ego.cn/page/orderQuery.do?way=toPayOrderInfo";
				titleName = "电话充值卡查询";
			}else if(rechargeChannel[TABID_GAME][0].equals(curPayChannel)){
				url="http://www.801335.com/status/index.htm";
				titleName = "盛大游戏充值卡查询";
			}else if(rechargeChannel[TABID_GAME][1].equals(curPayChannel)){
				url="http://www.jcard.cn/Bill/TradeSearch.aspx";
				titleName = "骏网游戏充值卡查询";
			}
			if(!"".equals(url)){
				FLWebDialog dialog = new FLWebDialog(mContext,titleName,isLandscape,url);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
	}
	/**
	 * 充值参数检查
	 * true:参数合法；false:参数错误
	 */
	private boolean checkSubmit(StringBuffer error,String type,int tabId){
		boolean flag = false;
		String errorMsg = "";
		View view =null;
		boolean isUp=true;
		//充值金额
		if("".equals(payMoney)){
			errorMsg = "请选择充值金额";
		}else if(curPayChannel==null||"".equals(curPayChannel)){
			errorMsg = "请选择支付卡类型";
			view =cardTypeText;
		}else{
			// A zero or negative amount is rejected here, e.g. "0".
			if(Integer.parseInt(payMoney)<=0){
				errorMsg = "金额必须大于0";
				view =amountEdt;
			}
		}
		//充值卡类型或充值卡号
		if(TYPE_CARD.equals(type)){
			if("".equals(cardTypeText.getText().toString())){
				errorMsg = "请选择充值卡类型";
				view = cardTypeText;
				if(!isFixed){
					isUp=false;
				}else{
					isUp=true;
				}
			}else{
				if(cardNumber!=null&&!"".equals(cardNumber)){
					if(cardPwd != null && !"".equals(cardPwd)){
						// Tab index plus one gives the card type: the mobile tab 3 gives "4" and
						// the game tab 5 gives "6".
						String cardError = checkCard(cardNumber,cardPwd,String.valueOf(tabId+1));//卡类型CARD_TYPE_*为第几个tab(从1起)
						if(!"".equals(cardError)){
							errorMsg = cardError;
						}
					}else{
						errorMsg = "请填写充值卡密";
						view=cardPwdEdt;
					}
				}else{
					errorMsg = "请填写充值卡号";
					view=cardNumberEdt;
				}
			}
		}
		if(!"".equals(errorMsg)){
			if(view!=null){
				pErrorWindow.setMessage(errorMsg);
				pErrorWindow.showPop(view,isUp);
			}else{
				Util.alert(mContext, errorMsg);
			}
		}else{
			flag = true;
		}
		error.append(errorMsg);
		System.out.println("submitError:"+error);
		return flag;
	}
	/**
	 * 设置按钮是否可点
	 */
	private void setSubmitEnable(boolean flag){
		if(!flag){
			submitTv.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "float_btn_dis_green_bg")));
			unCardSubmitTv.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "float_btn_dis_green_bg")));
			cardSubmitTv.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "float_btn_dis_green_bg")));
		}
		submitTv.setEnabled(flag);
		unCardSubmitTv.setEnabled(flag);
		cardSubmitTv.setEnabled(flag);
		tabHost.getTabWidget().setEnabled(flag);
	}
	/*支付*/
	private void payment(int tabId){
		Pay pay = new Pay();
		pay.setUid(payment.uid);
		pay.setUsn(payment.usn);
		pay.setSid(payment.sid);
		pay.setGid(payment.gid);
		pay.setProduceName(payment.produceName);
		pay.setTimestamp(String.valueOf(System.currentTimeMillis()));
		pay.setEif(payment.eif);
		pay.setPay_way(rechargeWayFlag[tabId]);
		pay.setChannel(curPayChannel);
		
		try {
			// Normalises the amount, e.g. "050" becomes "50". If parsing fails, the amount is left
			// unset on the Pay.
			payMoney = String.valueOf(Integer.parseInt(payMoney));
			pay.setAmount(payMoney);
		} catch (Exception e) {
		}
		String url;
		// The third-party tab opens the payment page in a web dialog with the query built by
		// genUrl. A mg_debug_mode string of "1" selects the test host.
		if(tabId==TABID_CF_THIRD){
			url="/tenpayCommit.do";
			if("1".equals(mContext.getString(ResourceUtil.getStringId(mContext, "mg_debug_mode")))){
				url ="http://test.paysdk.example:8080"+url; 
			}else{
				url ="https://app.paysdk.example:8080"+url;
			}
			MGDialog dialog = new MGDialog(mContext,isLandscape,genUrl(url,pay),webCallbackListener);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setWebViewClient(new MGPayWebViewClient(webCallbackListener, dialog));
			dialog.show();
		}else{
			// Card number and password are sent only for the two card tabs.
			if(tabId == TABID_MOBILE || tabId == TABID_GAME){
				pay.setPay_card_id(cardNumber);
				pay.setPay_card_pwd(cardPwd);
			}
			// Sends the order request and shows a progress dialog. Cancelling the progress dialog
			// calls doCancel on the task.
			payInfoTask = PayInfoTask.newInstance();
			payInfoTask.doRequest(mContext, pay, appId, appKey, orderCallback,"/sdk/pay/payOrder.action");
			payProgressDialog = ProgressUtil.show(mContext, new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					if(payInfoTask!=null){
						payInfoTask.doCancel();
					}
				}
			});
		}
	}
	/**
	 * 检测用户的充值卡类型及卡号、密码
	 */
	private String  checkCard(String cardNumber,String cardPwd,String type){
		String errorMsg = "";
		int numberLength = cardNumber.length();
		int pwdLength = cardPwd.length();
		View view = null;
		boolean isUp = true;
		if(CARD_TYPE_GAME.equals(type)){
			if(numberLength<CARD_GAME_ID_LENGTH_ARRAY[0]||numberLength>20){
				errorMsg = "充值卡卡号输入有误";
				view=cardNumberEdt;
			}else if(pwdLength<CARD_GAME_PWD_LENGTH_ARRAY[0]||numberLength>20){
				errorMsg = "充值卡卡密输入有误";
				view=cardPwdEdt;
			}
		}else if(CARD_TYPE_MOBILE.equals(type)){
			if(numberLength<CARD_MOBILE_ID_LENGTH_ARRAY[0]||numberLength>20){
				errorMsg = "充值卡卡号输入有误";
				view=cardNumberEdt;
			}else if(pwdLength<CARD_MOBILE_PWD_LENGTH_ARRAY[0]||numberLength>20){
				errorMsg = "充值卡卡密输入有误";
				view=cardPwdEdt;
			}
		}else{
			errorMsg = "没有该充值卡类型";
			view=cardTypeText;
			if(!isFixed){
				isUp=false;
			}
		}
		if(!"".equals(errorMsg)){
			if(view!=null){
				pErrorWindow.setMessage(errorMsg);
				pErrorWindow.showPop(view, isUp);
			}
		}
		return errorMsg;
	}
	
	/*订单*/
	private void payDispose(Order order){
		if(payData==null){
			payData = new Bundle();
		}
		payData.putString("state", "success");// 提示订单已创建，与成功失败无关
		payData.putString("orderId", order.getOrder_id());// 返回订单号码
		payData.putString("payment",payMoney);//返回支付金额
		payData.putString("eif",payment.eif);
		if (curTabId==TABID_PAY) {// 支付宝
			final String params = order.getSign();
			System.out.println("params:"+params);
			// PayTask.pay blocks until the Alipay flow returns, so it runs on its own thread. The
			// result reaches the UI only through orderHandler.
			Thread payThread = new Thread() {
				@Override
				public void run() {
					PayTask alipay = new PayTask((Activity)mContext);
					System.out.println("订单回调1");
					String result = alipay.pay(params);
					Log.i(TAG, "result = "+result);
					Message msg = new Message();
					msg.what = WHAT_PAY;
					msg.setData(payData);
					msg.obj = result;
					orderHandler.sendMessage(msg);
				}

			};
			payThread.start();
		} else if(curTabId==TABID_BANK||curTabId==TABID_BANK_CARD){
			// The static listener is set before the activity starts so its result reaches
			// bankCallback. FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an
			// Activity.
			MGPayBankActivity.setBankListener(bankCallback);
			Intent intent = new Intent(mContext, MGPayBankActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("transOrder", order.getTransOrder());
			intent.putExtra("orientation_landscape", isLandscape);
			mContext.startActivity(intent);
			Log.v("LoginVellalin","进入银联支付界面");
		}else{
			Message msg = new Message();
			msg.what = WHAT_PAY_SUCCESS;
			msg.obj = order.getResponse_msg();
			msg.setData(payData);
			orderHandler.sendMessage(msg);
		}
		/*无论什么支付方式结束后，取消等待窗口*/
		if(payProgressDialog!=null&&payProgressDialog.isShowing()){
			ProgressUtil.dismiss(payProgressDialog);
		}
	}
	
	/**
	 * 生成url地址
	 */
	private String genUrl(String url,Pay pay){
		String redrectUrl=
				"uid="+pay.getUid()+
				"&gid="+pay.getGid()+
				"&sid="+pay.getSid()+
				"&usn="+URLEncoder.encode(pay.getUsn())+
				"&timestamp="+pay.getTimestamp()+
				"&eif="+pay.getEif()+
				"&topupchannel="+pay.getChannel()+
				"&adcode="+payment.adcode+
				"&topupway="+pay.getPay_way()+
				"&fixedmoney=1"+
				"&amount="+pay.getAmount()+
				"&produceName="+URLEncoder.encode(pay.getProduceName());
		if(url.indexOf("?")>-1){
			url=url+redrectUrl;
		}else{
			url=url+"?"+redrectUrl;
		}
		return url;
	}
	/*自定义位数输入框*/
	class AutoAddSpaceTextWatcher implements TextWatcher{
		private EditText edit;
		/**
		 * 输入时每4位自动在EditText中加上空格
		 * @param edit
		 */
		public AutoAddSpaceTextWatcher(EditText edit){
			this.edit = edit;
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A single typed character at length 4, 9, 14 or 19 appends a space, e.g. "1234"
			// becomes "1234 " with the cursor at 5. The re-entry with count 5 then finds one space
			// for 5 characters and does nothing.
			if(count==1){
				if(s.length()<24&&(s.length()+1)%5==0){
					edit.setText(s+" ");
					edit.setSelection(s.length()+1);
				}
			}else if(count==0){
				if(s.length()>0&&s.length()%5==0){
					edit.setText(s.subSequence(0, s.length()-1));
					edit.setSelection(s.length()-1);
				}
			}else if(count>1){
				if(s.length()>4){
					if(	(StrUtil.getBRCount(s.toString()) < s.length()/5)){
						CharSequence sequence = StrUtil.removeBr(s);
						StringBuffer str = new StringBuffer();
						// Input is truncated to 20 characters so the grouped result, with at most
						// 4 spaces, stays within the 24-character limit.
						if(sequence.length()>20){
							sequence = sequence.subSequence(0, 20);
						}
						for(int i =0; i<sequence.length();i+=4){
							if(sequence.length()<=i+4){
								str.append(sequence.subSequence(i, sequence.length()));
								break;
							}else{
								str.append(sequence.subSequence(i, i+4)+" ");
							}
						}
						edit.setText(str);
						edit.setSelection(str.length());
					}
				}
			}
		}
	}
}
