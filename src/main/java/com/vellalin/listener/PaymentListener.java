/*
 * Payment outcomes. Unlike DialogListener, the plain error here is a java.lang.Error.
 */
package com.vellalin.listener;

import android.os.Bundle;

import com.vellalin.error.VellalinError;

public interface PaymentListener {

	public void onVellalinError(VellalinError error);

	public void onError(Error error);

	public void onComplete(Bundle values);

	public void onCannel();
}
