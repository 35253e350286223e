/*
 * Retrofit form POST that sends the company name and maps the returned cabinet settings XML to
 * CabDto.
 */
package aconnect.lw.data.api;

import aconnect.lw.data.api.dto.CabDto;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CabApi {
    @FormUrlEncoded
    @POST("GetCabSettings")
    Call<CabDto> getCabSettings(@Field("company") final String companyName);
}
