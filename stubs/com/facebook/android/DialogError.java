// Stand-in for the Facebook SDK 3.x, not the real SDK: the error type of the dialog listener. The
// stand-in never reports one.
package com.facebook.android;

/**
 * Carries no message, error code or failing URL, unlike the SDK's DialogError.
 */
public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
