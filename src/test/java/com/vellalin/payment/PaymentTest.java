/*
 * Opens the SDK's recharge dialog, either through the demo's buttons or by calling mgPayment
 * directly, then walks its tabs by index: 0 Alipay, 1 UnionPay, 2 Tenpay, 3 mobile card, 4 credit
 * card, 5 game card. Each test starts from setUp, with server payments open, both pay SDK classes
 * set to unpaid and the demo launched. Results are read in two ways: result() waits for the
 * dialog's 支付结果通知 alert, and alerts() collects what the demo's listener showed. Tests that call
 * pay() use recorder instead, which appends every callback to heard.
 */
package com.vellalin.payment;

import static com.vellalin.SdkHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.unionpay.uppay.PayActivity;
import com.vellalin.SdkHost;
import com.vellalin.activity.DemoActivity;
import com.vellalin.activity.MGPayBankActivity;
import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.common.PaymentTO;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.PaymentListener;
import com.vellalin.mg.Vellalin;
import com.vellalin.view.MGDialog;
import com.vellalin.view.MGRechargeDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

/** Issue 6: 商品支付 in DemoActivity -> mgPayment -> the recharge dialog and its six ways. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PaymentTest.RealTabHost.class, PaymentTest.RealTabSpec.class})
public class PaymentTest {

	/** Robolectric's own TabHost shadow fakes the tabs (no TabWidget); the dialog needs the real one. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// An empty shadow keeps the real TabSpec code, so the specs build real indicators for the real
	// TabWidget.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Launched fresh in setUp for each test.
	private DemoActivity demo;
	// Filled in order with what recorder receives: an error message string, a completion Bundle,
	// or "cancel".
	private final List<Object> heard = new ArrayList<>();
	// Only pay() passes recorder; the demo's buttons use the demo's own listener, which is why
	// those tests read alerts().
	private final PaymentListener recorder = new PaymentListener() {
		public void onVellalinError(VellalinError e) { heard.add(e.getMErrorMessage()); }
		public void onError(Error e) { heard.add(e.getMessage()); }
		public void onComplete(Bundle b) { heard.add(b); }
		public void onCannel() { heard.add("cancel"); }
	};

	@Before
	public void setUp() throws Exception {
		// Payments are open before launch; tests that need the closed answer switch it off
		// afterwards.
		serverUp().setPayOpen(true);
		// The paid flags are static, so they are reset here before each test; tests that expect
		// success set them to true before paying.
		PayTask.setPaid(false);
		PayActivity.setPaid(false);
		demo = launchDemo();
	}

	/** 商品支付; unfixed: 充值方式切换 first (the demo then sends fixedmoney "0"). */
	private MGRechargeDialog open(boolean unfixed) {
		if (unfixed) {
			clickText(demo, "充值方式切换");
		}
		clickText(demo, "商品支付");
		// latest waits until the dialog appears rather than reading the newest dialog at once.
		return latest(MGRechargeDialog.class);
	}

	/** mgPayment called as the demo does, with a PaymentTO and the test's own listener. */
	private MGRechargeDialog pay(String sid, String fixedmoney, String paymoney) {
		PaymentTO p = new PaymentTO();
		p.sid = sid;
		p.eif = "eif";
		p.produceName = "破天斧";
		p.fixedmoney = fixedmoney;
		p.paymoney = paymoney;
		p.count = "1";
		MGBaseAbstract.getInstance(Vellalin.class, demo, "110", "TEST0000").mgPayment(demo, p, recorder);
		// An empty sid is refused before any dialog opens, so null is answered instead of waiting
		// for a dialog that never comes.
		return sid.isEmpty() ? null : latest(MGRechargeDialog.class);
	}

	private <T extends Dialog> T latest(Class<T> type) {
		// Polls until the newest dialog is of the wanted type; a failed wait fails the test here
		// rather than with a ClassCastException on the cast.
		assertTrue(SdkHost.idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog())));
		return type.cast(ShadowDialog.getLatestDialog());
	}

	private void tab(MGRechargeDialog d, int index) {
		TabHost host = view(d, "mg_recharge_tabhost");
		// The index follows the dialog's tab order; idle lets the switch to the tab's content
		// finish.
		host.getTabWidget().getChildTabViewAt(index).performClick();
		idle();
	}

	private void submit(MGRechargeDialog d, String id) {
		// idle runs first so that pending work from earlier steps settles before the click; no
		// idle follows, because callers wait in result() or read the pop-up.
		idle();
		view(d, id).performClick();
	}

	/** The messages of the alerts shown so far (the demo's listener alerts what it hears). */
	private List<String> alerts() {
		List<String> list = new ArrayList<>();
		// getShownDialogs keeps every dialog shown, dismissed or not, so earlier alerts stay in
		// the list; alerts without a message are skipped.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null) {
				list.add(shadowOf((AlertDialog) d).getMessage().toString());
			}
		}
		return list;
	}

	/** Waits for the dialog's 支付结果通知 and answers its text. */
	private String result() {
		assertTrue(SdkHost.idleUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// String.valueOf turns a null title into text, so an alert without a title simply
			// fails the match.
			return d instanceof AlertDialog && "支付结果通知".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
		}));
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private String popText() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.dismiss(); // as the user's touch outside it would
		// The text is read after the dismissal; the content view and its first TextView child can
		// still be read.
		return ((TextView) ((ViewGroup) pop.getContentView()).getChildAt(0)).getText().toString();
	}

	@Test
	public void openFixedThenUnfixed() {
		MGRechargeDialog d = open(false);
		// Fixed payment: the amount shows as 50元 and the first tab is active, so the submit label
		// names Alipay.
		assertEquals("50元", text(d, "mg_recharge_amount_tv"));
		assertEquals(View.VISIBLE, view(d, "mg_fixed_bank_lay").getVisibility());
		assertEquals("支付宝支付", text(d, "mg_rechange_submit_tv"));
		view(d, "title_back_lay").performClick();
		assertFalse(d.isShowing());

		d = open(true);
		// idle lets the amount grid fill before it is counted.
		idle();
		assertEquals(View.VISIBLE, view(d, "mg_unfixed_bank_lay").getVisibility());
		AdapterView<?> grid = view(d, "mg_recharge_grid_view");
		assertEquals(7, grid.getCount());
		assertEquals("30元", text(d, "mg_recharge_amount_uncard_tv"));
	}

	@Test
	public void alipayUnpaidByDefault() {
		MGRechargeDialog d = open(false);
		submit(d, "mg_rechange_submit_tv");
		assertEquals("取消支付", result());
		// The cancel is reported both by the dialog and by the demo's listener.
		assertTrue(alerts().contains("取消支付"));
	}

	/** UnionPay and credit card: MGPayBankActivity -> UPPayAssistEx -> the stand-in PayActivity. */
	private void bank(int tabIndex) {
		MGRechargeDialog d = open(false);
		tab(d, tabIndex);
		submit(d, "mg_rechange_submit_tv");
		// nextIntent takes the MGPayBankActivity start from the dialog; Robolectric does not
		// launch started activities, so the activity is built by hand.
		Intent started = nextIntent();
		assertEquals(MGPayBankActivity.class.getName(), started.getComponent().getClassName());
		MGPayBankActivity bank = Robolectric.buildActivity(MGPayBankActivity.class, started).setup().get();
		// The bank screen starts the UnionPay activity for a result only after its own work, so
		// the test waits for that start.
		SdkHost.idleUntil(() -> shadowOf(bank).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult forResult = shadowOf(bank).getNextStartedActivityForResult();
		// The order number the dialog passed as transOrder must reach the UnionPay call as tn.
		assertEquals(started.getStringExtra("transOrder"), forResult.intent.getStringExtra("tn"));
		PayActivity upPay = Robolectric.buildActivity(PayActivity.class, forResult.intent).setup().get();
		// Hands PayActivity's result back to the bank screen as onActivityResult would, with the
		// same request intent; the result code and data depend on PayActivity.setPaid.
		shadowOf(bank).receiveResult(forResult.intent, shadowOf(upPay).getResultCode(), shadowOf(upPay).getResultIntent());
	}

	@Test
	public void unionPayCancelsByDefault() {
		bank(1);
		assertEquals("取消支付", result());
		assertTrue(alerts().contains("取消支付"));
	}

	@Test
	public void creditCardPaid() {
		PayActivity.setPaid(true);
		bank(4);
		assertEquals("支付成功,请进入游戏查看", result());
		assertTrue(alerts().contains("MgPayDialog onComplete"));
	}

	/** Tenpay: the MGDialog's WebView and the address it loads. */
	private WebView tenpay() {
		MGRechargeDialog d = open(false);
		tab(d, 2);
		submit(d, "mg_rechange_submit_tv");
		MGDialog web = latest(MGDialog.class);
		idle();
		// The WebView is found by type, by walking the dialog's view tree.
		WebView wv = find(web.getWindow().getDecorView(), WebView.class);
		String url = shadowOf(wv).getLastLoadedUrl();
		// The url is the failure message; it must hit the commit path with amount 50 and topupway
		// 3.
		assertTrue(url, url.contains("/tenpayCommit.do?") && url.contains("&amount=50&") && url.contains("&topupway=3&"));
		return wv;
	}

	@Test
	public void tenpayRedirectCompletes() {
		WebView wv = tenpay();
		Dialog web = ShadowDialog.getLatestDialog();
		// the page goes to the bakurl, as the pay page does once paid
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "mgpayment://success?out_trade_no=1");
		// The redirect closes the web dialog before the result alert appears.
		assertFalse(web.isShowing());
		assertEquals("支付成功,请进入游戏查看", result());
		assertTrue(alerts().contains("MgPayDialog onComplete"));
	}

	@Test
	public void tenpayLoadErrorFails() {
		WebView wv = tenpay();
		Dialog web = ShadowDialog.getLatestDialog();
		// -2 together with ERR_NAME_NOT_RESOLVED is WebViewClient's host-lookup error; the load
		// error must close the dialog and fail the payment.
		shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(wv).getLastLoadedUrl());
		assertFalse(web.isShowing());
		assertEquals("支付失败", result());
		assertTrue(alerts().contains("onVellaLinError:支付失败"));
	}

	// Depth-first: answers v itself if it matches, otherwise the first match among its children in
	// order, or null; for a plain View the loop condition fails at once.
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Opens the card type drop-down and picks one. */
	private void cardType(MGRechargeDialog d, int position) {
		view(d, "mg_card_type_edit").performClick();
		idle();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The drop-down's content is the ListView itself; position indexes its laid-out children,
		// hence the idle above.
		ListView list = (ListView) pop.getContentView();
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private void card(MGRechargeDialog d, String number, String pwd) {
		type(d, "mg_card_number_edt", number);
		type(d, "mg_card_password_edt", pwd);
		submit(d, "mg_rechange_card_submit_tv");
	}

	@Test
	public void mobileCard() {
		MGRechargeDialog d = open(false);
		tab(d, 3);
		cardType(d, 1);
		assertEquals("联通充值卡", text(d, "mg_card_type_edit"));
		// the prompt under the card fields, drawn as frames draw it: it fits itself to its text once, then shows it
		View prompt = view(d, "mg_card_prompt_tv");
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		prompt.draw(canvas);
		idle();
		prompt.draw(canvas);
		// After the second draw no layout is pending, so the prompt's one resize has happened, and
		// text has reached the canvas.
		assertFalse(prompt.isLayoutRequested());
		assertTrue(shadowOf(canvas).getTextHistoryCount() > 0);
		// A 15-digit number and an 18-digit password pass; cardChecks shows that 10 digits and 17
		// digits are refused.
		card(d, "123456789012345", "123456789012345678");
		assertEquals("订单已提交", result());
		assertTrue(alerts().contains("MgPayDialog onComplete"));
	}

	@Test
	public void gameCardUnfixed() {
		MGRechargeDialog d = open(true);
		tab(d, 5);
		AdapterView<?> grid = view(d, "mg_recharge_card_grid_view");
		// 12 amount choices; position 8 is the 100元 one.
		assertEquals(12, grid.getCount());
		grid.performItemClick(grid.getChildAt(8), 8, 8);
		assertEquals("100元", text(d, "mg_recharge_amount_card_tv"));
		// no card type yet: unfixed, the hint drops below the type field
		submit(d, "mg_rechange_card_submit_tv");
		View type = view(d, "mg_card_type_edit");
		int[] at = new int[2];
		type.getLocationInWindow(at);
		PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The hint window's y is at or below the bottom of the type field, both measured in window
		// coordinates.
		assertTrue(((WindowManager.LayoutParams) hint.getContentView().getRootView().getLayoutParams()).y >= at[1] + type.getHeight());
		assertEquals("请选择充值卡类型", popText());
		cardType(d, 0);
		// Position 0 is the card type the prompt then names.
		assertTrue(text(d, "mg_card_prompt_tv").contains("盛大互动娱乐卡"));
		card(d, "CS1234567890123", "abc12345");
		assertEquals("订单已提交", result());
	}

	@Test
	public void alipayPaidCompletesWithOrder() {
		PayTask.setPaid(true);
		// sid "1", fixedmoney "0" (unfixed) and paymoney "50"; the grid pick below overrides the
		// amount.
		MGRechargeDialog d = pay("1", "0", "50");
		idle();
		AdapterView<?> grid = view(d, "mg_recharge_grid_view");
		// Grid position 4 is the amount 100, checked below through the Bundle and the server's
		// order.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		submit(d, "mg_rechange_uncard_submit_tv");
		assertEquals("支付成功,请进入游戏查看", result());
		// heard holds a single entry here, the completion Bundle; payment and eif come back as
		// given, and orderId names the server's order.
		Bundle b = (Bundle) heard.get(0);
		assertEquals("100", b.getString("payment"));
		assertEquals("eif", b.getString("eif"));
		assertEquals("100", server.orderAmount(b.getString("orderId")));
	}

	@Test
	public void orderRefusedByServer() {
		MGRechargeDialog d = open(false);
		// Closing payments after the dialog has opened means the order request itself is refused.
		server.setPayOpen(false);
		submit(d, "mg_rechange_submit_tv");
		assertEquals("支付功能已关闭", result());
		assertTrue(alerts().contains("onVellaLinError:支付失败"));
	}

	@Test
	public void noSid() {
		// pay answers null for an empty sid, so nothing waits for a dialog; the error reaches
		// recorder without any idle.
		pay("", "1", "50");
		assertEquals("服务器ID不能为空.", heard.get(0));
	}

	@Test
	public void paymentClosed() {
		server.setPayOpen(false);
		clickText(demo, "商品支付");
		// Closed before the button is pressed, so the demo's listener alerts the error and no
		// recharge dialog is expected.
		assertTrue(SdkHost.idleUntil(() -> alerts().contains("onVellaLinError:蘑菇支付平台关闭，请联系蘑菇平台")));
	}

	@Test
	public void internetNotGranted() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.INTERNET);
		clickText(demo, "商品支付");
		// The permission error arrives without any idle, so no wait is needed.
		assertTrue(alerts().contains("onVellaLinError:Application require permission to access the Internet"));
	}

	@Test
	public void amountRules() {
		MGRechargeDialog d = open(true);
		EditText amount = view(d, "mg_recharge_amount_edt");
		amount.setText("0");
		submit(d, "mg_rechange_uncard_submit_tv");
		// "0" is refused with a pop-up, while an empty amount is refused with an alert instead.
		assertEquals("金额必须大于0", popText());
		amount.setText("");
		submit(d, "mg_rechange_uncard_submit_tv");
		assertTrue(alerts().contains("请选择充值金额"));
	}

	@Test
	public void fixedAmountOutsideCardList() {
		// A fixed amount of 1 disables card submission on tab 3 but not on tab 5.
		MGRechargeDialog d = pay("1", "1", "1");
		tab(d, 3);
		assertEquals(View.VISIBLE, view(d, "mg_recharge_card_disabled_tv").getVisibility());
		assertEquals(View.GONE, view(d, "mg_rechange_card_submit_tv").getVisibility());
		tab(d, 5);
		assertEquals(View.GONE, view(d, "mg_recharge_card_disabled_tv").getVisibility());
		assertEquals(View.VISIBLE, view(d, "mg_rechange_card_submit_tv").getVisibility());
	}

	@Test
	public void cardChecks() {
		MGRechargeDialog d = open(false);
		tab(d, 3);
		// Each step fixes the previous complaint, so the checks come in this order: type, number,
		// password, number length, password length.
		card(d, "", "");
		assertEquals("请选择充值卡类型", popText());
		cardType(d, 0);
		card(d, "", "");
		assertEquals("请填写充值卡号", popText());
		card(d, "123456789012345", "");
		assertEquals("请填写充值卡密", popText());
		card(d, "1234567890", "123456789012345678");
		assertEquals("充值卡卡号输入有误", popText());
		card(d, "123456789012345", "12345678901234567");
		assertEquals("充值卡卡密输入有误", popText());
	}

	@Test
	public void backCompletesWith308() {
		MGRechargeDialog d = pay("1", "1", "50");
		// Back completes rather than cancels: recorder receives a Bundle whose state is "308".
		d.onBackPressed();
		assertFalse(d.isShowing());
		assertEquals("308", ((Bundle) heard.get(0)).getString("state"));
	}
}
