/*
 * Retrofit interface for one reverse-geocoding GET on the "reverse" path, sending format,
 * latitude, longitude and response language as query parameters.
 */
package aconnect.lw.linker;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface LinkerApi {
    @GET("reverse")
    Call<LinkerObject> linkReverse(@Query("format") String format,
                                @Query("lat") Double lat,
                                @Query("lon") Double lon,
                                @Query("accept-language") String lang);
}
