/*
 * Rotates a vertical scroll through a list of VerticalScrollTextView items, running one at a time.
 * After ScrollStarter sends message 273 with arg1 0, each handled message stops all views and
 * starts the one at arg1 modulo the list size. It then schedules the next message 7000 ms later.
 * clearAll removes pending messages and empties the list, which ends the cycle.
 */
package cn.elreza.ko.mobile.mail;

import android.os.Handler;
import android.os.Message;

import cn.elreza.ko.mobile.widgets.VerticalScrollTextView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

final public class VerticalScrollManager {
	private static VerticalScrollManager INSTANCE = new VerticalScrollManager();
	
	private int tickCount = 0;
	public boolean scrolling;
	ScrollHandler handler = new ScrollHandler(this);
	public LinkedList<VerticalScrollTextView> views = new LinkedList<VerticalScrollTextView>();
	
	public static VerticalScrollManager getInstance(){
		return INSTANCE;
	}
	
	private VerticalScrollManager() {
	}
	
	static public final class ScrollHandler extends Handler{
		private WeakReference<VerticalScrollManager> managerRef;
		private int currentIndex = 0;
		
		public ScrollHandler(VerticalScrollManager manager) {
			managerRef = new WeakReference<VerticalScrollManager>(manager);
		}
		
		@Override
		public final void handleMessage(Message msg) {
			VerticalScrollManager manager = managerRef.get();
			
			if (manager != null) {
				switch (msg.what) {
					case 273:
						int size = manager.views.size();
						if (size>0) {
							// With 3 views and arg1 4, 4 % 3 = 1, so the second view runs. An
							// empty list schedules nothing, which stops the cycle until it is
							// started again.
							currentIndex = msg.arg1%size;
							for (int i = 0; i < manager.views.size(); i++) {
								manager.views.get(i).stop();
							}
							((VerticalScrollTextView)manager.views.get(currentIndex)).startWithList();
							
							Message nextMsg = Message.obtain();
							// tickCount belongs to the manager and clearAll does not reset it.
							// After a restart from 0, the next message therefore carries the old
							// count plus one.
							nextMsg.arg1 = ++manager.tickCount;
							nextMsg.what = 273;
							manager.handler.sendMessageDelayed(nextMsg, 7000);
						}
						break;
	
					default:
						break;
				}
			}
			
		}
	}

	public final void clearAll(){
		handler.removeCallbacksAndMessages(null);
		views.clear();
	}
}
