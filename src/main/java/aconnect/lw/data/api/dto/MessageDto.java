/*
 * Maps an MRes2 messages response and converts each MMess2 entry to a Message model. There is no
 * getter like the other DTOs have, so messages is null when the element is absent, whatever res
 * says. Each raw field is text until toMessage parses it.
 */
package aconnect.lw.data.api.dto;

import aconnect.lw.data.model.Message;
import aconnect.lw.utils.StringUtils;
import aconnect.lw.utils.TimeUtils;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "MRes2", strict = false)
public class MessageDto extends ResDto {

    @ElementList(name = "messages", entry = "MMess2", required = false)
    public List<MMess2> messages;

    public static class MMess2 {
        @Element(name = "DIRECT", required = false)
        public String direct;

        @Element(name = "FROM_DEV_ID", required = false)
        public String fromDeviceId;

        @Element(name = "FROM_USR_ID", required = false)
        public String fromUserId;

        @Element(name = "ID", required = false)
        public String id;

        @Element(name = "LAT_Y", required = false)
        public String latY;

        @Element(name = "MES_LEVEL", required = false)
        public String level;

        @Element(name = "LON_X", required = false)
        public String lonX;

        @Element(name = "RECIPIENT", required = false)
        public String recipient;

        @Element(name = "SENDER", required = false)
        public String sender;

        @Element(name = "TXT", required = false)
        public String text;

        @Element(name = "TIM", required = false)
        public String time;

        @Element(name = "TS", required = false)
        public String ts;

        /**
         * Each field goes through a StringUtils parser with an explicit fallback: 0 for numbers
         * and "" for strings. TIM and TS are parsed to long and then passed through
         * TimeUtils.getNotRestDate. Longitude goes before latitude in the constructor call. For
         * example, LON_X "37.6" and LAT_Y "55.7" reach Message as 37.6 then 55.7.
         */
        public Message toMessage() {
            return new Message(
                    StringUtils.parseLong(id, 0),
                    StringUtils.parseInt(direct, 0),
                    StringUtils.parseInt(fromDeviceId, 0),
                    StringUtils.parseString(fromUserId, ""),
                    StringUtils.parseDouble(lonX, 0),
                    StringUtils.parseDouble(latY, 0),
                    StringUtils.parseInt(level, 0),
                    StringUtils.parseString(recipient, ""),
                    StringUtils.parseString(sender, ""),
                    TimeUtils.getNotRestDate(StringUtils.parseLong(time, 0)),
                    TimeUtils.getNotRestDate(StringUtils.parseLong(ts, 0)),
                    StringUtils.parseString(text, ""));
        }
    }
}
