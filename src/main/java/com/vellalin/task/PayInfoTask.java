/*
 * Sends an order request on an AsyncTask. The Pay fields are copied into a request map and posted
 * through VellalinControl to the given url. The reply string is parsed into an Order, which
 * reaches the listener on the main thread. Only the latest task is kept, so doCancel stops the
 * most recent doRequest call.
 */
package com.vellalin.task;

import android.content.Context;
import android.os.AsyncTask;

import com.vellalin.bean.Order;
import com.vellalin.bean.Pay;
import com.vellalin.data.VellalinControl;
import com.vellalin.listener.PayInfoListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 下单任务: 提交支付信息, 把订单交给PayInfoListener
 */
public class PayInfoTask {

	private AsyncTask<Void, Void, Order> task;

	public static PayInfoTask newInstance() {
		return new PayInfoTask();
	}

	/**
	 * 后台提交下单请求, 在主线程回调onGotPayInfo(失败时为null)
	 */
	public void doRequest(final Context context, final Pay pay, final String appId, final String appKey,
			final PayInfoListener listener, final String url) {
		task = new AsyncTask<Void, Void, Order>() {

			@Override
			protected Order doInBackground(Void... params) {
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				bodyMap.put("uid", pay.getUid());
				bodyMap.put("usn", pay.getUsn());
				bodyMap.put("sid", pay.getSid());
				bodyMap.put("gid", pay.getGid());
				bodyMap.put("produceName", pay.getProduceName());
				bodyMap.put("timestamp", pay.getTimestamp());
				bodyMap.put("eif", pay.getEif());
				bodyMap.put("pay_way", pay.getPay_way());
				bodyMap.put("channel", pay.getChannel());
				bodyMap.put("amount", pay.getAmount());
				bodyMap.put("pay_card_id", pay.getPay_card_id());
				bodyMap.put("pay_card_pwd", pay.getPay_card_pwd());
				try {
					// Any failure, whether in the request or in building the Order, is logged and
					// becomes null, and a null reply also gives null, so the listener sees the
					// same null for every kind of error.
					String retString = VellalinControl.getInstance(context, appId, appKey)
							.requestServerForString(url, bodyMap);
					return retString != null ? new Order(retString) : null;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Order order) {
				listener.onGotPayInfo(order);
			}
		};
		task.execute();
	}

	/**
	 * 取消下单, 不再回调
	 */
	public void doCancel() {
		if (task != null) {
			// cancel(true) may interrupt the running request; once a task is cancelled, AsyncTask
			// calls onCancelled instead of onPostExecute, so onGotPayInfo does not run.
			task.cancel(true);
		}
	}
}
