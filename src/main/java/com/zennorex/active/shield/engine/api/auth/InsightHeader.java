/*
 * An OkHttp interceptor that copies each outgoing request, sets up to four identity headers from
 * values fixed at construction, and passes the rebuilt request on down the chain.
 */
package com.zennorex.active.shield.engine.api.auth;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the agent's identity to every App-Insight request. A value that is null is left out.
 */
public class InsightHeader implements Interceptor {
    private static final String TENANT_HEADER = "X-Tenant";
    private static final String PACKAGE_NAME_HEADER = "X-Caller-PN";
    private static final String DEVICE_TOKEN_HEADER = "X-Device-Token";
    private static final String SIGNING_CERTIFICATE_HEADER = "X-Agent-Signing-Certificate";

    private String mTenant;
    private String mAgentPackageName;
    private String mDeviceToken;
    private String mAgentSigningCertificate;

    public InsightHeader(String tenant, String agentPackageName, String deviceToken, String agentSigningCertificate) {
        mTenant = tenant;
        mAgentPackageName = agentPackageName;
        mDeviceToken = deviceToken;
        mAgentSigningCertificate = agentSigningCertificate;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // OkHttp requests are immutable, so the headers go onto a builder copy, and only the built
        // copy handed to chain.proceed carries them.
        Request.Builder builder = chain.request().newBuilder();
        addHeader(builder, TENANT_HEADER, mTenant);
        addHeader(builder, PACKAGE_NAME_HEADER, mAgentPackageName);
        addHeader(builder, DEVICE_TOKEN_HEADER, mDeviceToken);
        addHeader(builder, SIGNING_CERTIFICATE_HEADER, mAgentSigningCertificate);
        return chain.proceed(builder.build());
    }

    private static void addHeader(Request.Builder builder, String name, String value) {
        if (value != null) {
            // header replaces any value the request already has under this name, so a header of
            // the same name set earlier is overwritten rather than sent twice.
            builder.header(name, value);
        }
    }
}
