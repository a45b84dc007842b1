/*
 * A Throwable that also keeps its message in its own field. getMErrorMessage returns the same text
 * that getMessage gives.
 */
package com.vellalin.error;

/**
 * 蘑菇SDK错误
 */
public class VellalinError extends Throwable {

	private static final long serialVersionUID = 1L;

	private String mErrorMessage;

	public VellalinError(String message) {
		super(message);
		this.mErrorMessage = message;
	}

	public String getMErrorMessage() {
		return mErrorMessage;
	}
}
