/*
 * Sends the first message, code 273 with arg1 0, to the VerticalScrollManager handler so the cycle
 * starts at view 0. It does nothing if the handler is null.
 */
package cn.elreza.ko.mobile.mail;

import android.os.Message;

/**
 * 发送第一条滚动消息
 */
public final class ScrollStarter implements Runnable{
	final VerticalScrollManager manager;
	
	public ScrollStarter(VerticalScrollManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void run() {
		if (manager.handler != null) {
			Message msg = Message.obtain();
			msg.arg1 = 0;
			msg.what = 273;
			manager.handler.sendMessage(msg);
		}
	}
}
