/*
 * Callback with separate paths for cancel, completion with a Bundle, a plain Error and a
 * VellalinError.
 */
package com.vellalin.listener;

import android.os.Bundle;

import com.vellalin.error.VellalinError;

public interface WebPayCallbackListener {
	
	public void onCancel(Bundle values);
	
	public void onComplete(Bundle values);
	
	public void onError(Error e);
	
	public void onVellalinError(VellalinError vellalinError);
}
