/*
 * Login response. It does not extend ResDto, so it has no isSuccess; res must be read directly.
 * row5 holds V1/V2 pairs in RowDto.
 */
package aconnect.lw.data.api.dto;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "MRes2", strict = false)
public class LoginDto {
    @Element(name = "com", required = false)
    public String com;

    @Element(name = "res", required = false)
    public String res;

    @ElementList(name = "row5", entry = "MRow5", required = false)
    public List<RowDto> row5;
}
