package com.zennorex.active.shield.engine.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * App-Insight applications resource.
 */
public interface ApplicationsApi {
    /**
     * Sends every app with the insight sources asked for; the reply holds the same apps, each source
     * with its result once the service has one.
     */
    @Headers({"Content-Type:application/json"})
    @POST("applications/bulk_add/")
    Call<AppList> applicationsBulkAdd(@Body AppList data);
}
