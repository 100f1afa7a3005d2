/*
 * Stand-in for com.tencent.android.tpush.XGIOperateCallback (XinGe push SDK, served by no
 * registry): the result of an operation such as registration. Only the members the app implements.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
