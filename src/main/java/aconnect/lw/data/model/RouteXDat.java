/*
 * Simple XML mapping of a route's xDat block. strict=false ignores elements not listed, and every
 * element is optional, so a missing string stays null while a missing number or flag keeps the
 * Java default of 0 or false. Route reads only name and length from it.
 */
package aconnect.lw.data.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class RouteXDat {

    @Element(name = "extern_id", required = false)
    public String externId;

    @Element(name = "name", required = false)
    public String name;

    @Element(name = "logistic_id", required = false)
    public String logisticId;

    @Element(name = "num_rout", required = false)
    public int numRout;

    @Element(name = "num_point", required = false)
    public int numPoint;

    /**
     * Route copies this value as is, so a missing element yields a route length of 0.
     */
    @Element(name = "length", required = false)
    public int length;

    @Element(name = "first_smena", required = false)
    public boolean firstSmena;

    @Element(name = "num_in_smena", required = false)
    public int numInSmena;

    @Element(name = "category_id", required = false)
    public int categoryId;

    @Element(name = "mass", required = false)
    public double mass;

    @Element(name = "volum", required = false)
    public double volume;

    @Element(name = "pickup_mass", required = false)
    public double pickupMass;

    @Element(name = "pickup_volum", required = false)
    public double pickupVolume;

    @Element(name = "stock1_id", required = false)
    public int stock1Id;

    @Element(name = "stock2_id", required = false)
    public int stock2Id;

    @Element(name = "max_mass", required = false)
    public double maxMass;

    @Element(name = "max_volum", required = false)
    public double maxVolume;

    @Element(name = "calculated", required = false)
    public boolean calculated;

    /**
     * Simple XML needs this no-argument constructor to create the object before setting fields.
     */
    public RouteXDat() {}

}
