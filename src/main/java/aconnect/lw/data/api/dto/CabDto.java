/*
 * Maps the CabSettings XML root to plain strings. Every element is optional, so missing ones stay
 * null, and strict=false skips unknown ones.
 */
package aconnect.lw.data.api.dto;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CabSettings", strict = false)
public class CabDto {
    @Element(name = "antor_osm_key", required = false)
    public String osmMapKey;

    @Element(name = "company_name", required = false)
    public String companyName;

    @Element(name = "cab_url", required = false)
    public String cabUrl;

    @Element(name = "help_url", required = false)
    public String helpUrl;

    @Element(name = "updater_url", required = false)
    public String updaterUrl;

    @Element(name = "log_url", required = false)
    public String logUrl;
}
