package com.zennorex.active.shield.engine.utils;

import ch.qos.logback.classic.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Logs HTTP requests and replies through the given logback logger, at the given level. okhttp's
 * logging interceptor does the work; without a logger or a level nothing is logged.
 */
public class HttpLoggingInterceptor implements Interceptor {
    public enum Level { NONE, BASIC, HEADERS, BODY }

    private final okhttp3.logging.HttpLoggingInterceptor mInterceptor;

    public HttpLoggingInterceptor(final Logger logger, Level level) {
        mInterceptor = new okhttp3.logging.HttpLoggingInterceptor(new okhttp3.logging.HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                logger.info(message);
            }
        });
        if (logger == null || level == null) {
            mInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.NONE);
        } else {
            mInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.valueOf(level.name()));
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return mInterceptor.intercept(chain);
    }
}
