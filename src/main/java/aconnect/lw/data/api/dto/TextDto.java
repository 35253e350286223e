package aconnect.lw.data.api.dto;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A coded text of a server answer (its error or message element).
 */
@Root(strict = false)
public class TextDto {
    /**
     * The code the server gives a message about a session it no longer knows.
     */
    public static final String SESSION_CLOSED_CODE = "SESSION_CLOSED";

    @Element(name = "CODE", required = false)
    public String code;

    @Element(name = "TEXT", required = false)
    public String text;

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public boolean sessionWasClosed() {
        return SESSION_CLOSED_CODE.equalsIgnoreCase(code);
    }
}
