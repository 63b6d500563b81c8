/*
 * Stand-in for the ShareSDK social sharing / sign-in SDK: the callback a Platform reports its
 * sign-in (showUser) and share results to.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
