/*
 * Simple XML mapping of a reverse-geocoding reply: a display name, coordinates as text and a
 * nested address holding city, road and house number, all optional.
 */
package aconnect.lw.linker;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets elements that have no mapped field be skipped instead of failing the parse.
 */
@Root(strict = false)
public class LinkerObject {
    @Element(name = "display_name", required = false)
    public String display_name;
    @Element(name = "lat", required = false)
    public String lat;
    @Element(name = "lon", required = false)
    public String lon;
    @Element(name = "address", required = false)
    public OSMaddress address;

    public class OSMaddress {
        @Element(name = "city", required = false)
        public String city;
        @Element(name = "road", required = false)
        public String road;
        @Element(name = "house_number", required = false)
        public String house_number;
    }
}
