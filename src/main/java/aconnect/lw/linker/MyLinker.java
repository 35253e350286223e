/*
 * Fills in street addresses for a list of last known points by calling the reverse-geocoding API
 * once per point, synchronously, and returns only the points that ended up with a non-empty
 * address. The API client is created lazily on the first call and then reused; its base URL comes
 * from the system property lw.linker_url, with a default.
 */
package aconnect.lw.linker;

import aconnect.lw.data.db.entity.LastPoint;
import aconnect.lw.utils.Const;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MyLinker {
    private LinkerApi mApi = null;
    Call<LinkerObject> mSearchCall;

    public MyLinker(Context c) {
    }

    /**
     * Writes each processed point's address in place, and the returned list holds those same
     * objects. Any exception, including a network failure, ends the loop and returns the points
     * collected so far.
     */
    public List<LastPoint> link(List<LastPoint> posts) {
        List<LastPoint> result = new ArrayList<>();
        try {
            if (mApi == null) mApi = LinkerHttpClient.createService(System.getProperty("lw.linker_url", "https://nominatim.openstreetmap.org/"), LinkerApi.class);
            if (mApi == null) return result;
            for (LastPoint p : posts) {
                // points without coordinates are skipped
                if (p.lonX == Const.DEF_COORDINATE && p.latY == Const.DEF_COORDINATE) continue;
                // execute() blocks until the reply arrives, so this method has to run off the main
                // thread. latY is sent as lat and lonX as lon.
                LinkerObject response = mApi.linkReverse("json", p.latY, p.lonX, "ru").execute().body();
                // Reset first, so a point that gets a null reply or an empty address is left blank
                // and is not added.
                p.address = "";
                if (response!=null) {
                    if (response.address!=null) {
                        if (response.address.city!=null) {
                            p.address = response.address.city.trim();
                        }
                        if (response.address.road!=null) {
                            if (!p.address.isEmpty()) {
                                p.address += " "+response.address.road.trim();
                            } else {
                                p.address = response.address.road.trim();
                            }
                        }
                        if (response.address.house_number!=null) {
                            // Example: city "Tver", road "Lenina" and number "5" give "Tver
                            // Lenina,5".
                            p.address += ","+response.address.house_number.trim();
                        }
                    }
                    // The display name is used only when it is longer than 50 characters, cut to
                    // its first 50. A shorter name leaves the address empty, and the point is
                    // dropped.
                    if (p.address.isEmpty() && response.display_name != null && response.display_name.trim().length() > 50) p.address = response.display_name.trim().substring(0, 50);
                    if (!p.address.isEmpty()) result.add(p);
                }
            }
        } catch (Exception e) {
            Log.d("MY","ERR link():"+e.getMessage());
        }
        return result;
    }
}
