/*
 * Simple XML mapping for company extra data: strict=false skips unknown elements, and each
 * required=false element left out of the XML stays null.
 */
package aconnect.lw.data.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CompanyXDat {

    @Element(name = "task_icon", required = false)
    public TaskIcon taskIcon;

    @Element(name = "MobileAPI_Yandex_key", required = false)
    public String yandexMapKey;

    @Element(name = "MobileAPI_Google_key", required = false)
    public String googleMapKey;

    /**
     * No-argument constructor lets Simple XML create the object before filling its fields.
     */
    public CompanyXDat() {}
}
