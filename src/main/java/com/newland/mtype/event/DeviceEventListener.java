package com.newland.mtype.event;

import android.os.Handler;

/**
 * 设备事件监听器；事件在 {@link #getUIHandler()} 所在线程回调（为 null 时在工作线程）
 */
public interface DeviceEventListener<T> {
	void onEvent(T event, Handler handler);

	Handler getUIHandler();
}
