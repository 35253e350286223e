/*
 * Maps an MRes2 XML response whose row5 element holds MRow5 entries into RowDto objects; rows
 * stays null when row5 is missing.
 */
package aconnect.lw.data.api.dto;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "MRes2", strict = false)
public class TemplateDto extends ResDto {
    @ElementList(name = "row5", entry = "MRow5", required = false)
    public ArrayList<RowDto> rows;
}
