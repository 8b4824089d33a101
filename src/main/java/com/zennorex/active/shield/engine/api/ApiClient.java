package com.zennorex.active.shield.engine.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the App-Insight service. Every interceptor given to addAuthorization is added,
 * in the order given, to the client of each service made by createService.
 */
public class ApiClient {
    public static final String INSIGHT_APP_ENDPOINT_PROD = "https://insight.vendor.example/insight";
    public static final String INSIGHT_APP_ENDPOINT_DEV = "https://dev.insight.vendor.example/insight";

    private final Map<String, Interceptor> apiAuthorizations = new LinkedHashMap<>();
    private final OffsetDateTimeTypeAdapter offsetDateTimeTypeAdapter = new OffsetDateTimeTypeAdapter();
    private final Retrofit.Builder adapterBuilder;

    /**
     * Retrofit resolves service paths against a base URL ending in "/", so one is added when missing.
     */
    public ApiClient(String baseUrl) {
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(OffsetDateTime.class, offsetDateTimeTypeAdapter)
                .create();
        adapterBuilder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson));
    }

    /**
     * A second interceptor under the same name replaces the first.
     */
    public void addAuthorization(String authName, Interceptor authorization) {
        apiAuthorizations.put(authName, authorization);
    }

    public void setOffsetDateTimeFormat(DateTimeFormatter dateFormat) {
        offsetDateTimeTypeAdapter.setFormat(dateFormat);
    }

    public <S> S createService(Class<S> serviceClass) {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        for (Interceptor interceptor : apiAuthorizations.values()) {
            okBuilder.addInterceptor(interceptor);
        }
        return adapterBuilder.client(okBuilder.build()).build().create(serviceClass);
    }

    /**
     * Reads and writes OffsetDateTime values as text in the format set on the client (ISO-8601 until
     * one is set).
     */
    private static class OffsetDateTimeTypeAdapter extends TypeAdapter<OffsetDateTime> {
        private DateTimeFormatter formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME;

        void setFormat(DateTimeFormatter dateFormat) {
            formatter = dateFormat;
        }

        @Override
        public void write(JsonWriter out, OffsetDateTime date) throws IOException {
            if (date == null) {
                out.nullValue();
            } else {
                out.value(formatter.format(date));
            }
        }

        @Override
        public OffsetDateTime read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return OffsetDateTime.parse(in.nextString(), formatter);
        }
    }
}
