/*
 * Keeps a thread's Looper running inside an endless loop that catches whatever escapes Looper.loop
 * and passes it to handleCrash. Background threads can use BackgroundExceptionForwarder, which
 * posts a runnable that rethrows the failure wrapped in BackgroundException on the handler's
 * thread. When that is the thread running loopSafely, the catch unwraps the original cause.
 * loopSafely does nothing until isInit is true, and handleCrash does nothing until
 * addIgnoredMessage has created ignoredMessages. In a non-main process a crash shows a dialog
 * whose confirm button kills the process. In the main process the crash is logged and reported,
 * and it goes to the default handler unless its stack trace contains an ignored message.
 */
package cn.elreza.ko.crash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.dialogs.PromptDialog;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * This class never assigns mContext or isInit itself, so both must be set on the public fields
 * before loopSafely; handleCrash reads mContext for the process check, preferences and strings.
 */
public class CrashManager {
    private static final Logger LOG = Logger.getLogger(CrashManager.class);
    // 全局唯一的Crash管理类实例
    private static CrashManager instance = new CrashManager();
    // 上下文对象
    public Context mContext;
    // 是否进行初始化
    public boolean isInit;
    // 是否启动,确保启动单例
    private boolean isStart;
    // 默认的异常处理器
    public Thread.UncaughtExceptionHandler defaultHandler;
    // 忽略异常集合
    public ArrayList<String> ignoredMessages;

    /**
     * 私有的构造方法
     */
    private CrashManager() {

    }

    /**
     * 获取crash管理类的实例对象
     *
     * @return
     */
    public static CrashManager getInstance() {
        // The instance is created eagerly in the static initializer, so every call returns the
        // same object.
        return instance;
    }


    /**
     * 将后台线程的异常转发到UI线程
     */
    public static final class BackgroundExceptionForwarder implements Thread.UncaughtExceptionHandler {
        //UI线程的Handler
        private final Handler mHandler;

        /**
         * 构造方法
         *
         * @param mHandler
         */
        public BackgroundExceptionForwarder(Handler mHandler) {
            this.mHandler = mHandler;
        }

        @Override
        public final void uncaughtException(final Thread thread, final Throwable e) {
            LOG.e("Caught the exception in the background " + thread + " propagating it to the UI thread, e:" + e);

            // The failing thread's id is read here, before posting, because inside the runnable
            // myTid would return the handler thread's id instead.
            final int threadId = Process.myTid();
            // 在Handler所在线程重新抛出
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // Throwing from run makes the exception escape Looper.loop on the handler's
                    // thread; on a thread inside loopSafely it lands in the BackgroundException
                    // catch, which hands getCause to handleCrash.
                    throw new BackgroundException(e, threadId, thread);
                }
            });
        }
    }

    /**
     * 进行背景线程异常转发用以区别中断线程
     */
    static final class BackgroundException extends RuntimeException {
        //线程id
        final int mProcessId;
        //线程对象
        final Thread mThread;

        /**
         * 构造方法
         *
         * @param cause   异常对象
         * @param threadId 线程id
         * @param thread   线程对象
         */
        BackgroundException(final Throwable cause, final int threadId, final Thread thread) {
            // The original throwable is kept as the cause so loopSafely can recover it with
            // getCause; threadId is stored in mProcessId as passed.
            super(cause);
            this.mProcessId = threadId;
            this.mThread = thread;
        }
    }

    /**
     * 添加忽略异常信息
     *
     * @param ignoredMessage 忽略的异常信息
     */
    public final void addIgnoredMessage(String ignoredMessage) {
        // handleCrash ignores every crash while this list is null, so at least one call here is
        // needed before any crash is handled.
        if (ignoredMessages == null) {
            ignoredMessages = new ArrayList<String>();
        }
        // Duplicates and null are stored as given; null entries are skipped when matching.
        ignoredMessages.add(ignoredMessage);
    }

    /**
     * 安全的进行loop操作
     */
    public final void loopSafely() {
        if (!isInit) {
            //未初始化打印日志提醒
            LOG.e("KOCrashManager haven't be init yet!");
            return;
        }

        // isStart is set before looping, so later calls return without entering the loop again.
        if (!isStart) {
            isStart = true;
            // After each caught crash the for loop re-enters Looper.loop, so the thread keeps
            // processing messages instead of dying.
            for (; ; ) {
                try {
                    Looper.loop();//将一个线程持续引入looper操作中进行Task的链接,从主线程接受Task任务
                    //设置默认的异常处理器
                    Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
                    // Looper.loop returns only when the looper quits; that case is turned into an
                    // exception, which the Throwable catch below passes to handleCrash.
                    throw new RuntimeException("KOCrashManager:Main thread loop unexpectedly exited!");
                } catch (BackgroundException bgException) {
                    // BackgroundException is caught before Throwable so forwarded crashes are
                    // unwrapped rather than handled as the wrapper.
                    LOG.e("BackgroundException:" + bgException.getMessage());
                    handleCrash(bgException.getCause());
                } catch (Throwable uncaughtException) {
                    LOG.e("Throwable:" + uncaughtException.getMessage());
                    handleCrash(uncaughtException);
                }
            }
        }
    }

    /**
     * 处理Crash异常
     *
     * @param throwable crash异常对象
     */
    private void handleCrash(final Throwable throwable) {
        if (ignoredMessages != null) {
            // 判断当前进程是否为主进程
            boolean isMainProcess = AppUtils.isMainProcess(mContext);
            LOG.e("KOCrashManager isMainProcess:\n" + isMainProcess);
            if (!isMainProcess) {
                //显示crash信息弹框,不是主程序的时候
                //读取存储在sharePreference中游戏名称
                String gameName = SharedPreferenceUtils.getString(mContext,
                        "startGameName", "\u6e38\u620f");
                String prompt = mContext.getString(R.string.ko_game_crash_message, gameName);
                final PromptDialog promptDialog = new PromptDialog(mContext);
                // The dialog cannot be cancelled, so the confirm button, which kills the process,
                // is the only way out.
                promptDialog.setCancelable(false);
                //设置title
                promptDialog.setTitle(mContext.getString(R.string.ko_crash_dialog_title));
                //添加crash说明
                promptDialog.setMessage(prompt);
                promptDialog.hideCancelButton();
                //设置确定按钮
                promptDialog.addConfirmButton(mContext.getString(R.string.ko_game_crash_confirm_text),
                        new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                if (throwable != null) {
                                    throwable.printStackTrace();
                                }
                                Process.killProcess(Process.myPid());
                            }
                        }
                );

                Window window = promptDialog.getWindow();
                if (window != null) {
                    // A system alert window type lets the dialog show without an activity window,
                    // since mContext need not be an activity.
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }

                promptDialog.show();
                promptDialog.initView();
            } else {
                //主程序上的异常处理行为
                String stackTrace = getStackTrace(throwable);
                // stackTrace is null only when throwable is null; then nothing is logged, reported
                // or passed on.
                if (stackTrace != null) {
                    LOG.e("KOCrashManager catch an exception:\n" + stackTrace);

                    //忽略的异常类型判断
                    boolean ignored = false;
                    // Matching is by substring of the full trace, causes included: with "Timeout"
                    // in the list, a trace containing "java.net.SocketTimeoutException" is
                    // ignored.
                    for (String ignoredMessage : ignoredMessages) {
                        if (ignoredMessage == null) {
                            continue;
                        }
                        // ignored is overwritten on each pass, but the break on the first match
                        // leaves it true exactly when some entry matched.
                        ignored = stackTrace.contains(ignoredMessage);
                        if (ignored) {
                            break;
                        }
                    }
                    if (throwable != null) {
                        // The report is sent whether or not the crash is ignored;
                        // StatsReporter.init runs before every report.
                        StatsReporter.init();
                        StatsReporter.reportException(throwable.getMessage(), throwable);
                    }
                    //默认的异常处理
                    if (!ignored) {
                        if (defaultHandler == null) {
                            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                        }
                        // The current looping thread is passed, not the background thread that
                        // originally failed.
                        defaultHandler.uncaughtException(Thread.currentThread(), throwable);
                    }
                }
            }
        }
    }

    /**
     * 获取堆栈信息
     *
     * @param throwable 错误内容
     * @return 获取异常堆栈的内容
     */
    private static String getStackTrace(final Throwable throwable) {
        if (throwable != null) {
            String stack = "";
            ByteArrayOutputStream result = null;
            PrintStream printStream = null;
            try {
                result = new ByteArrayOutputStream();

                // The stream autoflushes and uses UTF-8, matching the UTF-8 decode below so the
                // text round-trips.
                printStream = new PrintStream(result, true, "UTF-8");
                throwable.printStackTrace(printStream);

                stack = result.toString("UTF-8");
            } catch (final UnsupportedEncodingException e) {
                e.printStackTrace();
            } finally {
                if (printStream != null) {
                    printStream.close();
                }
                if (result != null) {
                    try {
                        result.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Returns an empty string if UTF-8 was reported unsupported.
            return stack;
        }
        return null;
    }

}
