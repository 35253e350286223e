/*
 * Base class for MRes2 responses, holding the err, mes and res elements.
 */
package aconnect.lw.data.api.dto;

import org.simpleframework.xml.Element;

public class ResDto {

    @Element(name = "err", required = false)
    public TextDto error;

    @Element(name = "mes", required = false)
    public TextDto message;

    @Element(name = "res", required = false)
    public String res;

    /**
     * True only when res equals "ok", ignoring case. A null or missing res gives false.
     */
    public boolean isSuccess() {
        return res != null && res.equalsIgnoreCase("ok");
    }

    public boolean sessionWasClosed() {
        return message != null && message.sessionWasClosed();
    }
}
