/*
 * Stand-in for the Tencent QQ connect SDK: callback for sign-in, user info and share results.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
