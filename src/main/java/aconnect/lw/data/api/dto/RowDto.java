/*
 * A generic row that keeps V1 as param and V2 as value. strict=false ignores any other elements.
 */
package aconnect.lw.data.api.dto;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "MRow5", strict = false)
public class RowDto {

    @Element(name = "V1", required = false)
    public String param;

    @Element(name = "V2", required = false)
    public String value;
}
