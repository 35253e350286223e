/*
 * Response to starting or checking a report: status fields from ResDto plus row5 entries read as
 * RowDto param/value pairs. rows is null when absent.
 */
package aconnect.lw.data.api.dto;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "MRes2", strict = false)
public class ReportResponseDto extends ResDto {

    @ElementList(name = "row5", entry = "MRow5", required = false)
    public ArrayList<RowDto> rows;
}
