package com.zennorex.active.shield.engine;

import android.content.Context;

import ch.qos.logback.classic.Logger;

import com.zennorex.active.shield.engine.utils.HttpLoggingInterceptor;
import com.calveria.log.KLog;

import java.io.File;

public class SDKApplication {
    public enum HttpLogLevel {NONE, BASIC, HEADERS, BODY}

    private static HttpLoggingInterceptor.Level mLoggingLevel;
    private static Logger mLogger;
    /**
     * Created lazily by getInstance without locking, so the first call is expected from a single
     * thread.
     */
    private static SDKApplication mSDKApplication;
    private boolean mTrustAllCerts = false;

    private SDKApplication() {
        // Prevent from the creation of object outside of this file
    }

    /**
     * This is used to initialize KLog and KLog simplifies the Logging in android apps.
     * @param applicationContext Application Context
     * @param consoleLogger Optional: Pass this logger, if you would like to log to console.
     * @param tag Tag use to identify your logs
     * @param httpLogLevel HTTP Logging level. Select this level according to your requirement
     * @param logFileDirectoryPath Pass 'null' if you don't want to store logs in a file
     * @param showLogsInConsole Boolean to show logs in console
     * @param isDebugMode Boolean to show KLog Logs
     * @param crashReport Boolean to enable/disable crash reporting
     * @param crashPath Optional: Provide crash report path if crashReport is true
     *
     * @return current instance of SDKApplication
     */
    public SDKApplication init(Context applicationContext, Logger consoleLogger, String tag, HttpLogLevel httpLogLevel,
                               File logFileDirectoryPath, boolean showLogsInConsole, boolean isDebugMode,
                               boolean crashReport, String crashPath) {
        // A null level leaves the previous level in place. Before any init sets one,
        // getLoggingLevel returns null.
        if (httpLogLevel != null) {
            switch (httpLogLevel) {
                case NONE:
                    mLoggingLevel = HttpLoggingInterceptor.Level.NONE;
                    break;
                case BASIC:
                    mLoggingLevel = HttpLoggingInterceptor.Level.BASIC;
                    break;
                case HEADERS:
                    mLoggingLevel = HttpLoggingInterceptor.Level.HEADERS;
                    break;
                case BODY:
                    mLoggingLevel = HttpLoggingInterceptor.Level.BODY;
                    break;
                default:
                    //Do nothing
                    break;
            }
        }
        // Only whether a directory was given reaches KLog, as a log-to-file flag.
        boolean logToFile = logFileDirectoryPath != null;
        mLogger = consoleLogger;
        KLog.init(applicationContext, mLogger, tag, isDebugMode, logToFile, false, showLogsInConsole, crashReport, crashPath, "BApp");
        // The constructor is private, so init can only be called on the instance from getInstance,
        // and this returns that same object.
        return mSDKApplication;
    }

    public static SDKApplication getInstance() {
        if (mSDKApplication == null) {
            mSDKApplication = new SDKApplication();
        }

        return mSDKApplication;
    }

    public void setTrustAllcerts(boolean trustAll) {
        this.mTrustAllCerts = trustAll;
    }

    public boolean isTrustAllCerts() {
        return mTrustAllCerts;
    }

    public HttpLoggingInterceptor.Level getLoggingLevel() {
        return mLoggingLevel;
    }

    public Logger getLogger() {
        return mLogger;
    }
}
