/*
 * Builds log file paths under the app's private files directory and attaches a Logback rolling
 * file appender to a given logger. ConfigureLogger stops the shared logger context, then builds
 * and starts a fixed-window rolling policy, a size trigger and a pattern encoder before starting
 * the appender that uses them. The path helpers create the log directory on first use.
 */
package com.calveria.log;

import android.content.Context;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;

import java.io.File;

import org.slf4j.LoggerFactory;

public class KLogger {
    private static final String LOG_FILE_DIR = "as_logs";
    public static final String GENERIC_LOG_FILE = "_app.log";
    /**
     * %i is replaced by the rollover index, 1 to 4 as set in ConfigureLogger, giving names such as
     * _app.1.log.
     */
    public static final String GENERIC_LOG_FILE_ROT = "_app.%i.log";
    /**
     * Written in the format FileSize.valueOf parses, which is how ConfigureLogger reads its
     * maxFileSize argument.
     */
    public static final String MAX_LOG_FILE_SIZE = "5KB";
    private static final int PAPER_TRAIL_PORT = 44153;

    public static File GetMainLogFile(Context cntx) {
        return new File(GetLogFileDirectory(cntx).getAbsolutePath(), KLogger.GENERIC_LOG_FILE
        );
    }

    private static File GetMainLogFileRotation(Context cntx) {
        return new File(GetLogFileDirectory(cntx).getAbsolutePath(), KLogger.GENERIC_LOG_FILE_ROT
        );
    }

    public static File GetLogFileDirectory(Context cntx) {
        File frameDir = new File(cntx.getFilesDir(), LOG_FILE_DIR);
        if (!frameDir.exists()) {
            // If mkdirs fails, nothing is reported, and the File is returned whether or not the
            // directory exists.
            if (frameDir.mkdirs()) KLog.d("log dir created");
        }
        return frameDir;
    }

    public static void ConfigureLogger(Context cntx, ch.qos.logback.classic.Logger logger, String maxFileSize, boolean append, boolean rolloverImmediately) {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // The context is stopped before any new component is bound to it.
        loggerContext.stop();
        //main file appender
        RollingFileAppender<ILoggingEvent> rfAppender = new RollingFileAppender<ILoggingEvent>();
        rfAppender.setAppend(append);
        rfAppender.setContext(loggerContext);
        rfAppender.setFile(GetMainLogFile(cntx).getAbsolutePath());
        //index based rotation
        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setContext(loggerContext);
        // A window of 1 to 4 keeps at most four old files: on rollover, _app.3.log becomes
        // _app.4.log, and so on down, and _app.log becomes _app.1.log.
        rollingPolicy.setMinIndex(1);
        rollingPolicy.setMaxIndex(4);
        rollingPolicy.setFileNamePattern(GetMainLogFileRotation(cntx)
                .getAbsolutePath());
        // The policy takes the active file name from its parent appender when renaming.
        rollingPolicy.setParent(rfAppender);
        rollingPolicy.start();

        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<>();
        triggeringPolicy.setMaxFileSize(FileSize.valueOf(maxFileSize));
        triggeringPolicy.start();
        PatternLayoutEncoder encoder1 = new PatternLayoutEncoder();
        encoder1.setContext(loggerContext);
        encoder1.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
        encoder1.start();
        rfAppender.setEncoder(encoder1);
        rfAppender.setRollingPolicy(rollingPolicy);
        rfAppender.setTriggeringPolicy(triggeringPolicy);
        rfAppender.start();

        logger.addAppender(rfAppender);

        // Rolling over right away moves the previous contents out, so the new run writes to a
        // fresh _app.log.
        if (rolloverImmediately) {
            rfAppender.rollover();
        }
    }
}
