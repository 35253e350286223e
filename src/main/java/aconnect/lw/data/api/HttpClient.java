/*
 * Builds Retrofit proxies for XML services; every proxy, whatever its base URL, shares one lazily
 * built OkHttpClient and so its connection pool and time-outs.
 */
package aconnect.lw.data.api;

import aconnect.lw.utils.Const;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Builds the Retrofit clients of the server's XML services (cab settings and the company's
 * service), with the time-outs in Const.
 */
public class HttpClient {
    private static OkHttpClient mOkHttpClient;

    /**
     * Synchronized so that two first callers cannot build two clients.
     */
    private static synchronized OkHttpClient okHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(Const.MAX_CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(Const.MAX_READ_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(Const.MAX_WRITE_TIMEOUT, TimeUnit.SECONDS)
                    .build();
        }
        return mOkHttpClient;
    }

    /**
     * A new Retrofit is built on each call; only the HTTP client is reused. Non-strict parsing
     * lets answers carry elements the DTOs do not map.
     */
    public static <T> T createService(String baseUrl, Class<T> serviceClass) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient())
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict())
                .build()
                .create(serviceClass);
    }
}
