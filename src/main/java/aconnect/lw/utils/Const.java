/*
 * Holds the app-wide constants: network timeouts, base service addresses, time and coordinate
 * defaults, and the string keys for activity arguments, dialog codes, sensor names and selection
 * results. MAX_TIME_WAIT_WORK works out to 30 × 60 × 1000 = 1,800,000 ms, half an hour.
 * DEF_COORDINATE lies far outside the ±180 degree range of any real latitude or longitude.
 * DIF_DATETIME is the base that TimeUtils.getRestDate subtracts and getNotRestDate adds back when
 * converting between epoch milliseconds and seconds counted from it.
 */
package aconnect.lw.utils;

public class Const
{
    /**
     * Connection timeouts
     */
    public static final int MAX_WRITE_TIMEOUT = 60;
    /**
     * All three timeouts share the value 60.
     */
    public static final int MAX_CONNECTION_TIMEOUT = 60;
    public static final int MAX_READ_TIMEOUT = 60;

    /**
     * Base API URLs
     */
    public static final String BASE_URL = "https://api.service.example/Services/AEWebService.asmx/";
    /**
     * Service path segment; it carries a slash at both its start and its end.
     */
    public static final String API_PART_URL = "/MSession/Service.svc/";

    /**
     * Максимальное время ожидания, мс
     */
    public static final int MAX_TIME_WAIT_WORK = 30 * 60 * 1000;

    /**
     * Координата по умолчанию
     */
    public static final double DEF_COORDINATE = -1000000.0;

    /**
     * Временное смещение. Начало отсчета 1-го января 2010 года
     */
    public static final long DIF_DATETIME = 1262304000000L;

    /**
     * Аргументы Activity
     */
    public static final String ARG_REPORT_ID = "report_id";
    /**
     * All seven argument key values differ, so arguments stored under different keys never
     * overwrite one another.
     */
    public static final String ARG_FILTER = "arg_filter";
    public static final String ARG_LAT = "arg_lat";
    public static final String ARG_LON = "arg_lon";
    public static final String ARG_CAR_ID = "arg_car_id";
    public static final String ARG_MESSAGE_ID = "message_id";
    public static final String ARG_DEV_ID = "arg_dev_id";

    /**
     * Настройки по умолчанию для API карты
     */
    public static final int DEF_DURATION_IN_MS = 60000;
    /**
     * Zoom level used when no other is given; DEF_DURATION_IN_MS above is 60,000 ms, one minute.
     */
    public static final float DEF_ZOOM = 15.0f;

    /**
     * Коды диалоговых окон
     */
    public static final String DIALOG_TYPE_ORIENTATION = "dialog_type_orientation";
    /**
     * Each dialog code string is distinct from the others.
     */
    public static final String DIALOG_TYPE_MAP = "dialog_type_map";
    public static final String DIALOG_TYPE_OFFICE = "dialog_type_office";
    public static final String DIALOG_SETTING_TYPE = "dialog_setting_type";
    public static final String DIALOG_SELECT_REQUEST = "dialog_select_request";

    /**
     * Код SETTING_TYPE
     */
    public static final int SETTINGS_ID = 1;

    /**
     * Код фрагмента карты
     */
    public static final String MAP_FRAGMENT = "map_fragment";

    /**
     * Код данных об объекте
     */
    public static final String OBJECT_DETAIL_KEY = "object_detail";
    /**
     * Result key grouped with OBJECT_DETAIL_KEY; its string differs from every other key here.
     */
    public static final String TEMPLATE_SELECT_RESULT = "template_select_result";

    /**
     * Сенсоры
     */
    public static final String SENSOR_MH_COUNTER = "mh_counter";
    /**
     * Sensor keys come in pairs: each counter with its daily variant, and the move status with its
     * time.
     */
    public static final String SENSOR_MH_COUNTER_DAY = "mh_counter_day";
    public static final String SENSOR_PROB_COUNTER = "prob_counter";
    public static final String SENSOR_PROB_COUNTER_DAY = "prob_counter_day";
    public static final String SENSOR_MOVE_STATUS = "move_status";
    public static final String SENSOR_MOVE_STATUS_TIME = "move_status_time";

    /**
     * Код результата диалога настроек
     */
    public static final String DIALOG_SETTING_RESULT = "dialog_setting_result";

    /**
     * Код массива результатов выбора
     */
    public static final String OBJECT_SELECT_RESULT_ARRAY = "object_select_result_array";
    /**
     * CHECK_REPORT_PERIOD is 10,000 and TIMER_PERIOD 60,000, so the timer period equals six check
     * periods.
     */
    public static final long CHECK_REPORT_PERIOD = 10000;
    public static final long TIMER_PERIOD = 60000;
}
