/*
 * Keeps one process-wide SDK object, built by reflection from the subclass named on the first
 * getInstance call, and gives empty defaults for the lifecycle, dialog and anti-addiction hooks so
 * subclasses override only what they need; mgInit stays abstract.
 */
package com.vellalin.appserver;

import android.content.Context;

import com.vellalin.bean.UserTokenInfo;
import com.vellalin.listener.DialogListener;

import java.lang.reflect.Constructor;

public abstract class MGBaseAbstract implements MGBaseInterface ,MGPaymentInterface,MGToolbarInterface{
	
	protected String appId;
	protected String appKey;
	private static MGBaseAbstract vellalin;
	protected MGBaseAbstract(String appId,String appKey){
		this.appId = appId;
		this.appKey = appKey;
	}
	
	/**
	 * Only the first successful call creates the object; later calls return it and ignore their
	 * arguments, and context is never used.
	 */
	public static MGBaseAbstract getInstance(Class<?> clazz, Context context, String appId,String appKey){
		try {
			if(vellalin == null){
				Constructor<?> cts = clazz.getConstructor(String.class,String.class);
				vellalin = (MGBaseAbstract) cts.newInstance(appId,appKey);
			}
			
		} catch (Exception e) {
			// Reflection failures, such as no public (String, String) constructor or a class that
			// is not a subclass, arrive wrapped in IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
		return vellalin;
	}
	
	
	public abstract void mgInit(Context context, boolean isLandscape,
			MGCallbackListener listener);

	@Override
	public void mgStart(Context context) {
		
		
	}

	@Override
	public void mgResume(Context context) {
		
		
	}
	@Override
	public void mgPause(Context context) {
		
		
	}

	@Override
	public void mgStop(Context context) {
		
		
	}

	@Override
	public void mgDestroy(Context context) {
		
		
	}

	@Override
	public void mgOther(Context context,DialogListener listener) {
		
	}

	@Override
	public void mgAntiAddiction(String qihooUserId, String accesstoken) {
		
	}

	
	public UserTokenInfo mgGetUserInfo(){
		
		return null;
	}
	
	public void setMgTencentLoginWay(Object type){
		
	}

}
