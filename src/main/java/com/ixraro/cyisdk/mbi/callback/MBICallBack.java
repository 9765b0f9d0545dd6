package com.ixraro.cyisdk.mbi.callback;

/**
 * MBI启动完成的回调, posted once to the main thread by MBIService after its first start.
 */
public interface MBICallBack {

	void onFinished();
}
