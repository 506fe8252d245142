/*
 * Plays a sequence of timed input events parsed from JSON, printing each one and sleeping for its
 * duration. Another thread can stop playback with cancle, which sets a flag and interrupts the
 * sleeping thread. The flag stays set until reset is called.
 */
package cn.elreza.gamepad.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * a combo operation according to the defaul json format
 */
public class Combo {
    public static final String DEFAULT_JOSN_COMMBO_SEQUENCE = "[{\"code\":20,\"action\":0,\"duration\":20,\"des\":\"↓\"},{\"code\":22,\"action\":0,\"duration\":30,\"des\":\"→\"},{\"code\":20,\"action\":1,\"duration\":20,\"des\":\"↓\"},{\"code\":100,\"action\":0,\"duration\":30,\"des\":\"Y\"},{\"code\":22,\"action\":1,\"duration\":30,\"des\":\"→\"},{\"code\":100,\"action\":1,\"duration\":20,\"des\":\"Y\"}]";

    /**
     * Gson fills the Stack in JSON order and iteration runs from bottom to top, so events play in
     * the order written rather than popped order.
     */
    public Stack<Event> mCommboSequence;
    public Combo(String json){
        mCommboSequence = new Gson().fromJson(json, new TypeToken<Stack<Event>>() {
        }.getType());
    }


    private AtomicBoolean isCancle = new AtomicBoolean(false);

    /**
     * thread currently running launch, woken by cancle
     */
    private volatile Thread mLaunchThread;

    public static void main(String[] args){
        final Combo combo = new Combo(Combo.DEFAULT_JOSN_COMMBO_SEQUENCE);

        //simulation of cancle
        new Thread(){
            @Override
            public void run() {
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.out.println("Combo.cancle()");
                combo.cancle();
            }
        }.start();
        combo.launch();

    }

    /**
     * do combo operation
     */
    public void launch(){
        mLaunchThread = Thread.currentThread();
        // The flag is checked before each event, so after an interrupt the loop exits on the next
        // pass; for the default sequence the sleeps add up to 20+30+20+30+30+20 = 150 ms.
        for (Event e: mCommboSequence){
            if(isCancle.get()) {
                System.out.println("combo be cancle");
                break;
            }
            System.out.println(e);
            try {
                // Duration is in milliseconds and must not be negative, or sleep throws
                // IllegalArgumentException.
                Thread.sleep(e.duration);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

        }
        mLaunchThread = null;
    }
    public void cancle(){
        // Setting the flag before interrupting means the woken loop sees it; mLaunchThread is read
        // once, so it cannot turn null between the check and the interrupt.
        isCancle.set(true);
        Thread launchThread = mLaunchThread;
        if (launchThread != null) {
            launchThread.interrupt();
        }
    }

    public void reset(){
        isCancle.set(false);
    }

    /**
     * event
     */
    public static class Event{
        public int code;
        public int action;
        public int duration;
        public String des;

        @Override
        public String toString() {
            return String.format("Commbo:des[%s],code[%d],action[%d],duration[%d]",des,code,action,duration);
        }
    }
}
