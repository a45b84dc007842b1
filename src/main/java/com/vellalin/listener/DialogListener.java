/*
 * Four outcomes a dialog flow reports: an SDK error, a dialog error, completion with a Bundle of
 * values, and cancel.
 */
package com.vellalin.listener;

import android.os.Bundle;

import com.vellalin.error.DialogError;
import com.vellalin.error.VellalinError;

public interface DialogListener {

	public void onVellalinError(VellalinError error);

	public void onError(DialogError error);

	public void onComplete(Bundle values);

	public void onCannel();
}
