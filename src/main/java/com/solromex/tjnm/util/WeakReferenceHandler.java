/*
 * Main-thread Handler that holds its owner and its callback only through weak references, so
 * pending messages do not keep them alive. A message is passed on only while both are still
 * reachable; otherwise it is dropped.
 */
package com.solromex.tjnm.util;

import java.lang.ref.WeakReference;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 弱引用持有界面的 Handler，界面存活时把消息交给 HandlerInterface
 */
public class WeakReferenceHandler<T> extends Handler {
	private WeakReference<T> reference;
	// 回调一般就是界面本身，同样只弱引用
	private WeakReference<HandlerInterface> handlerInterface;

	public WeakReferenceHandler(T reference) {
		// Always bound to the main looper, whatever thread constructs it, so the callback runs on
		// the UI thread.
		super(Looper.getMainLooper());
		this.reference = new WeakReference<T>(reference);
	}

	public void setHandler(HandlerInterface handlerInterface) {
		this.handlerInterface = new WeakReference<HandlerInterface>(handlerInterface);
	}

	@Override
	public void handleMessage(Message msg) {
		// If setHandler was never called, messages are dropped. A callback that nothing else
		// references can be collected at any time.
		HandlerInterface callback = handlerInterface == null ? null : handlerInterface.get();
		if (reference.get() != null && callback != null) {
			callback.handleMessage(msg);
		}
	}

	public interface HandlerInterface {
		void handleMessage(Message msg);
	}
}
