/*
 * Routes every call through one of two log overloads into write, which drops debug and verbose
 * lines outside debug mode. It then sends the text to the stored logback logger and, when enabled,
 * to logcat. init must run first to set the logger, tag and modes; until then mLogger is null and
 * lines reach logcat only, under the tag "KLog". All state is static, so a later init replaces the
 * earlier settings.
 */
package com.calveria.log;

import android.content.Context;
import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import java.util.IllegalFormatException;

import org.slf4j.LoggerFactory;

/**
 * Static logging facade. Lines go to the logback logger given to init (with KLogger's file
 * appender when a log file is asked for) and, when console output is on, to logcat.
 */
public class KLog {
    private static final String MAX_LOG_FILE_SIZE = KLogger.MAX_LOG_FILE_SIZE;

    private static Logger mLogger;
    private static String mTag = "KLog";
    private static boolean mDebugMode = true;
    private static boolean mShowLogsInConsole = true;

    public static void init(Context context, Logger logger, String tag, boolean isDebugMode, boolean logToFile,
                            boolean rolloverImmediately, boolean showLogsInConsole, boolean crashReport,
                            String crashPath, String loggerName) {
        // A null tag falls back to the logger name for logcat lines.
        mTag = tag != null ? tag : loggerName;
        mDebugMode = isDebugMode;
        mShowLogsInConsole = showLogsInConsole;
        Logger target = logger != null ? logger : (Logger) LoggerFactory.getLogger(loggerName);
        // The logback level mirrors the debug flag, so at INFO the logger itself also discards
        // debug calls.
        target.setLevel(isDebugMode ? Level.DEBUG : Level.INFO);
        if (logToFile) {
            KLogger.ConfigureLogger(context, target, MAX_LOG_FILE_SIZE, true, rolloverImmediately);
        }
        mLogger = target;
        if (crashReport) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            // The handler logs the crash with its stack trace, then hands over to the handler
            // installed before, so the usual crash handling still happens.
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                e("crash in " + thread.getName() + (crashPath != null ? " (" + crashPath + ")" : ""), throwable);
                if (previous != null) previous.uncaughtException(thread, throwable);
            });
        }
    }

    public static void d(Object message) {
        log(Log.DEBUG, message);
    }

    public static void d(String format, Object... args) {
        log(Log.DEBUG, format, args);
    }

    public static void e() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // stack[0] is this method, so stack[1] is the caller, giving for example "error at
        // com.app.Foo.bar(Foo.java:42)".
        log(Log.ERROR, stack.length > 1 ? "error at " + stack[1] : "error");
    }

    public static void e(Object message) {
        log(Log.ERROR, message);
    }

    public static void e(String format, Object... args) {
        log(Log.ERROR, format, args);
    }

    public static void i(Object message) {
        log(Log.INFO, message);
    }

    public static void i(String format, Object... args) {
        log(Log.INFO, format, args);
    }

    public static void v(Object message) {
        log(Log.VERBOSE, message);
    }

    private static void log(int priority, Object message) {
        if (message instanceof Throwable) {
            // String.valueOf of a Throwable is its toString, class name plus message; the
            // Throwable itself is also passed so its stack trace is printed.
            write(priority, String.valueOf(message), (Throwable) message);
        } else {
            write(priority, String.valueOf(message), null);
        }
    }

    /** printf-style when the text has a format; otherwise the values are appended. A last Throwable is logged with its stack trace. */
    private static void log(int priority, String format, Object... args) {
        Throwable throwable = null;
        int count = args == null ? 0 : args.length;
        if (count > 0 && args[count - 1] instanceof Throwable) {
            // The pre-decrement drops the Throwable from the count so it is not used as a format
            // value.
            throwable = (Throwable) args[--count];
        }
        Object[] values = new Object[count];
        if (count > 0) System.arraycopy(args, 0, values, 0, count);
        String message = String.valueOf(format);
        if (count > 0) {
            try {
                String formatted = String.format(message, values);
                // String.format returns the text unchanged when it has no specifiers, so the
                // values are then appended: ("count", 5) gives "count 5", while ("count=%d", 5)
                // gives "count=5".
                message = formatted.equals(message) ? join(message, values) : formatted;
            } catch (IllegalFormatException ex) {
                message = join(message, values);
            }
        }
        write(priority, message, throwable);
    }

    private static String join(String first, Object[] values) {
        StringBuilder builder = new StringBuilder(first);
        for (Object value : values) builder.append(' ').append(value);
        return builder.toString();
    }

    private static void write(int priority, String message, Throwable throwable) {
        // Log priorities order VERBOSE 2, DEBUG 3, INFO 4, ERROR 6, so outside debug mode only
        // INFO and ERROR pass.
        if (!mDebugMode && priority < Log.INFO) return;
        if (mLogger != null) {
            switch (priority) {
                case Log.ERROR:
                    mLogger.error(message, throwable);
                    break;
                case Log.INFO:
                    mLogger.info(message, throwable);
                    break;
                case Log.VERBOSE:
                    mLogger.trace(message, throwable);
                    break;
                // DEBUG, and any priority without its own case, goes to debug.
                default:
                    mLogger.debug(message, throwable);
            }
        }
        if (mShowLogsInConsole) {
            Log.println(priority, mTag, throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable));
        }
    }
}
