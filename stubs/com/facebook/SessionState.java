// Stand-in for the Facebook SDK 3.x, not the real SDK: the states the stand-in session takes.
package com.facebook;

/**
 * Two states only, unlike the SDK's fuller enum.
 */
public enum SessionState {
	OPENED,
	CLOSED
}
