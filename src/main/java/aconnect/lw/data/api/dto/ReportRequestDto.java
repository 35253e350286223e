/*
 * Report parameters serialized with Gson, holding the template id, culture, group, time range, car
 * ids and two tuning numbers. The JSON keys are id, group_id, from_datetime, to_datetime and
 * car_ids. culture, minSecBetween and taskServRadius have no annotation, so their keys follow the
 * Gson instance's naming policy.
 */
package aconnect.lw.data.api.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReportRequestDto {
    @SerializedName("id")
    public String templateId;

    public int culture;

    @SerializedName("group_id")
    public int groupId;

    @SerializedName("from_datetime")
    public long fromDatetime;

    @SerializedName("to_datetime")
    public long toDatetime;

    @SerializedName("car_ids")
    public List<Integer> carIds;

    public int minSecBetween;

    public int taskServRadius;

    /**
     * The id argument is stored in templateId and serialized as "id". The carIds list is kept by
     * reference.
     */
    public ReportRequestDto(String id, int culture, int groupId, long fromDatetime, long toDatetime,
                            List<Integer> carIds, int minSecBetween, int taskServRadius) {
        this.templateId = id;
        this.culture = culture;
        this.groupId = groupId;
        this.fromDatetime = fromDatetime;
        this.toDatetime = toDatetime;
        this.carIds = carIds;
        this.minSecBetween = minSecBetween;
        this.taskServRadius = taskServRadius;
    }
}
