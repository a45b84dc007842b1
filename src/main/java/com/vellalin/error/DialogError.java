/*
 * A checked Throwable that carries only a message; DialogListener.onError receives it.
 */
package com.vellalin.error;

/**
 * 对话框错误
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
