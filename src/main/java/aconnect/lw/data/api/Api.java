/*
 * Retrofit description of the tracking web service. Most endpoints live under xml2/com and carry
 * every argument as a path segment; their responses map to Simple XML DTOs. auth takes company,
 * login, password, locale and device key. Every other method takes a sess_id as its first
 * argument. Reports use three calls: startReport, checkReportStatus, then loadReport. startReport,
 * loadReport and sendLog send their arguments as query parameters rather than path segments.
 */
package aconnect.lw.data.api;

import aconnect.lw.data.api.dto.AgentDto;
import aconnect.lw.data.api.dto.CarDto;
import aconnect.lw.data.api.dto.GroupDto;
import aconnect.lw.data.api.dto.LastPointDto;
import aconnect.lw.data.api.dto.LoginDto;
import aconnect.lw.data.api.dto.MessageDto;
import aconnect.lw.data.api.dto.PointDto;
import aconnect.lw.data.api.dto.ReportResponseDto;
import aconnect.lw.data.api.dto.RouteDto;
import aconnect.lw.data.api.dto.TaskDto;
import aconnect.lw.data.api.dto.TemplateDto;
import aconnect.lw.data.api.dto.TsDto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface Api {
    /**
     * Credentials are path segments. Retrofit percent-encodes path values by default, so slashes
     * or spaces in them are escaped. The response is LoginDto, which does not extend ResDto.
     */
    @GET("xml2/com/login2/null/{company}/{login}/{password}/{locale}/{dev_key}")
    Call<LoginDto> auth(@Path("company") final String company, @Path("login") final String login,
                        @Path("password") final String password, @Path("locale") final String locale,
                        @Path("dev_key") final String devKey);

    @GET("xml2/com/getgroup2/{sess_id}/{last_ts}/")
    Call<GroupDto> getGroup(@Path("sess_id") final String sessId, @Path("last_ts") final long lastTs);

    @GET("xml2/com/getcars2/{sess_id}/{group_id}/{last_ts}/")
    Call<CarDto> getCars(@Path("sess_id") final String sessId, @Path("group_id") final int groupId
            , @Path("last_ts") final long lastTs);

    @GET("xml2/com/getagents2/{sess_id}/{group_id}/{last_ts}/")
    Call<AgentDto> getAgent(@Path("sess_id") final String sessId, @Path("group_id") final int groupId
            , @Path("last_ts") final long lastTs);

    @GET("xml2/com/getts2/{sess_id}/{office_id}/{group_id}/{last_ts}/")
    Call<TsDto> getTs(@Path("sess_id") final String sessId, @Path("office_id") final int officeId,
                      @Path("group_id") final int groupId, @Path("last_ts") final long lastTs);

    /**
     * date_id is sent as the long ts argument, written into the path as a decimal number.
     */
    @GET("xml2/com/getrouts2/{sess_id}/{car_id}/{date_id}/")
    Call<RouteDto> getRouts(@Path("sess_id") final String sessId, @Path("car_id") final int carId,
                            @Path("date_id") final long ts);

    /**
     * Unlike the other ids, the route id is passed as a String and is inserted as given.
     */
    @GET("xml2/com/getrouttask2/{sess_id}/{rout_id}/")
    Call<TaskDto> getRoutTask(@Path("sess_id") final String sessId, @Path("rout_id") final String routId);

    @GET("xml2/com/getlastpoint2/{sess_id}/{group_id}/{last_ts}/")
    Call<LastPointDto> getLastPoint(@Path("sess_id") final String sessId,
                                    @Path("group_id") final int groupId, @Path("last_ts") final long lastTs);

    @GET("xml2/com/getmessagesday2/{sess_id}/{group_id}/{date_id}/")
    Call<MessageDto> getMessages(@Path("sess_id") final String sessId, @Path("group_id") final int groupId,
                                 @Path("date_id") final long dateId);

    @GET("xml2/com/getpoint2/{sess_id}/{dev_id}/{dt1}/{dt2}/")
    Call<PointDto> getPoint(@Path("sess_id") final String sessId, @Path("dev_id") final int devId,
                            @Path("dt1") final long dt1, @Path("dt2") final long dt2);

    @GET("xml2/com/getreports2/{sess_id}/")
    Call<TemplateDto> getTemplates(@Path("sess_id") final String sessId);

    /**
     * par is marked encoded=true, so Retrofit inserts the JSON string without escaping it. Any
     * URL-escaping it needs must already be applied by the caller.
     */
    @GET("startreport2")
    Call<ReportResponseDto> startReport(@Query("sess_id") final String sessId, @Query(value = "par", encoded = true)
    final String json);

    /**
     * Report and server ids are strings here. The response has the same ReportResponseDto shape as
     * startReport.
     */
    @GET("xml2/com/testreport/{sess_id}/{rep_id}/{serv_id}/")
    Call<ReportResponseDto> checkReportStatus(@Path("sess_id") final String sessId,
                                              @Path("rep_id") final String repId,
                                              @Path("serv_id") final String servId);

    @GET("loadreport")
    @Streaming
    Call<ResponseBody> loadReport(@Query("sess_id") final String sessId,
                                  @Query("rep_id") final String repId,
                                  @Query("serv_ind") final String servId);

    /**
     * Call<Void> discards any response body; only the HTTP outcome reaches the caller.
     */
    @GET("log")
    Call<Void> sendLog(@Query("sess_id") final String sessId,
                       @Query("typ") final String typ,
                       @Query("fun") final String fun,
                       @Query("txt") final String txt);
}
