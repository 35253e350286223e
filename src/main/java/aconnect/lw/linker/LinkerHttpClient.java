/*
 * Each createService call builds a fresh OkHttp client with the Const connect and read timeouts in
 * seconds, adds a Gson converter and returns Retrofit's generated implementation of the given
 * interface.
 */
package aconnect.lw.linker;

import aconnect.lw.utils.Const;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the reverse geocoder, which answers in JSON (format=json).
 */
public class LinkerHttpClient {
    /**
     * baseUrl must end with a slash, or Retrofit's builder throws.
     */
    public static <T> T createService(String baseUrl, Class<T> serviceClass) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(Const.MAX_CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(Const.MAX_READ_TIMEOUT, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(serviceClass);
    }
}
