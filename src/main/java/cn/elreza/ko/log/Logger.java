/*
 * Each Logger holds only a tag; the level threshold and the optional background thread are static
 * and shared by every instance. Level-checked methods compare the message priority with the global
 * level's priority, build the text with format and pass it to print. print posts the text to the
 * log thread's Handler when there is one, and otherwise writes it directly. LOCK guards the thread
 * and handler pair, so starting and stopping can overlap safely with print.
 */
package cn.elreza.ko.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.IllegalFormatException;

/**
 * 日志类，按类名作为 tag 通过 android.util.Log 输出。
 * <p>
 * v/d/i/w/e 等方法受全局日志级别控制；ee/ww/rr 为必须记录的日志，不受全局级别控制。
 * 消息可以是 "{}" 占位符或 String.format 格式，没有占位符的参数依次追加在消息后面。
 * 调用 {@link #startLogThread()} 后，日志交给后台日志线程输出，不阻塞调用线程。
 */
public class Logger {

    /**
     * Both available levels are at or above DEBUG, so trace and v, which log at VERBOSE, never
     * print.
     */
    private static volatile LogLevel globalLogLevel = LogLevel.LOG_LEVEL_DEBUG;

    private static final Object LOCK = new Object();

    private static HandlerThread logThread;

    private static Handler logHandler;

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        // Uses the simple class name as the tag, so classes with the same simple name in different
        // packages share a tag. Each call creates a new instance.
        return new Logger(clazz.getSimpleName());
    }

    public static void setGlobalLogLevel(LogLevel level) {
        globalLogLevel = level;
    }

    /**
     * 启动日志线程，之后的日志在该线程中输出
     */
    public static void startLogThread() {
        synchronized (LOCK) {
            // A second call while the thread is running does nothing, so at most one log thread
            // exists.
            if (logThread != null) {
                return;
            }
            logThread = new HandlerThread("Logger");
            logThread.start();
            logHandler = new Handler(logThread.getLooper());
        }
    }

    /**
     * 输出完已提交的日志后结束日志线程，之后的日志在调用线程中输出
     */
    public static void postDestoryLogThread() {
        synchronized (LOCK) {
            if (logThread == null) {
                return;
            }
            // Clearing both fields under the lock makes later print calls write directly, and it
            // lets startLogThread create a fresh thread.
            logThread.quitSafely();
            logThread = null;
            logHandler = null;
        }
    }

    public boolean isDebugEnabled() {
        return isEnabled(Log.DEBUG);
    }

    public void trace(Object msg) {
        if (isEnabled(Log.VERBOSE)) {
            print(Log.VERBOSE, String.valueOf(msg), null);
        }
    }

    public void debug(Object msg) {
        if (isEnabled(Log.DEBUG)) {
            print(Log.DEBUG, String.valueOf(msg), null);
        }
    }

    public void debug(String format, Object... args) {
        if (isEnabled(Log.DEBUG)) {
            print(Log.DEBUG, format(format, args), null);
        }
    }

    public void info(String msg) {
        if (isEnabled(Log.INFO)) {
            print(Log.INFO, msg, null);
        }
    }

    public void v(String msg) {
        if (isEnabled(Log.VERBOSE)) {
            print(Log.VERBOSE, msg, null);
        }
    }

    public void d(String format, Object... args) {
        if (isEnabled(Log.DEBUG)) {
            print(Log.DEBUG, format(format, args), null);
        }
    }

    public void i(String format, Object... args) {
        if (isEnabled(Log.INFO)) {
            print(Log.INFO, format(format, args), null);
        }
    }

    public void w(String format, Object... args) {
        if (isEnabled(Log.WARN)) {
            print(Log.WARN, format(format, args), null);
        }
    }

    public void e(String format, Object... args) {
        if (isEnabled(Log.ERROR)) {
            print(Log.ERROR, format(format, args), null);
        }
    }

    public void e(String msg, Throwable t) {
        if (isEnabled(Log.ERROR)) {
            print(Log.ERROR, msg, t);
        }
    }

    public void e(Throwable t) {
        if (isEnabled(Log.ERROR)) {
            print(Log.ERROR, String.valueOf(t), t);
        }
    }

    public void ww(String format, Object... args) {
        print(Log.WARN, format(format, args), null);
    }

    public void ee(String format, Object... args) {
        print(Log.ERROR, format(format, args), null);
    }

    public void rr(String format, Object... args) {
        print(Log.INFO, format(format, args), null);
    }

    private static boolean isEnabled(int priority) {
        // Higher Log constants are more severe. With the level at WARN (5), d at DEBUG (3) is
        // dropped, while w (5) and e (6) pass.
        return priority >= globalLogLevel.priority;
    }

    private void print(final int priority, String msg, Throwable t) {
        // The stack trace is joined to the message before posting, so the Runnable captures one
        // final string.
        final String text = t == null ? msg : msg + '\n' + Log.getStackTraceString(t);
        Handler handler;
        synchronized (LOCK) {
            handler = logHandler;
        }
        // post returns false once the looper has quit, for example when postDestoryLogThread ran
        // after handler was read. The message is then printed on the calling thread instead of
        // being lost.
        if (handler == null || !handler.post(new Runnable() {
            @Override
            public void run() {
                Log.println(priority, tag, text);
            }
        })) {
            Log.println(priority, tag, text);
        }
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            format = "null";
        }
        // Without arguments the text is returned as given, even if it contains {} or %.
        if (args == null || args.length == 0) {
            return format;
        }
        StringBuilder sb = new StringBuilder();
        int used = 0;
        if (format.contains("{}")) {
            int from = 0;
            int pos;
            // Stops when either the placeholders or the arguments run out. For example, format("a
            // {} b {}", 1) gives "a 1 b {}", keeping the unused placeholder.
            while (used < args.length && (pos = format.indexOf("{}", from)) >= 0) {
                sb.append(format, from, pos).append(args[used++]);
                from = pos + 2;
            }
            sb.append(format.substring(from));
        } else if (format.indexOf('%') >= 0) {
            try {
                // This branch is only tried when the text has no {}. If String.format rejects the
                // pattern, the raw text is kept and every argument is appended below.
                return String.format(format, args);
            } catch (IllegalFormatException e) {
                sb.append(format);
            }
        } else {
            sb.append(format);
        }
        // Arguments not used by placeholders follow, each after a space. For example,
        // format("x={}", 1, 2) gives "x=1 2".
        for (int i = used; i < args.length; i++) {
            sb.append(' ').append(args[i]);
        }
        return sb.toString();
    }
}
