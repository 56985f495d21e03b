// Stand-in for the geocoder of a map SDK (none is served, see README): address search and reverse lookup over a
// small address table the caller gives.
package mapsdk;

import com.sap.cloud.mobile.fiori.maps.FioriPoint;
import com.sap.cloud.mobile.fiori.maps.search.FioriAddress;
import com.sap.cloud.mobile.fiori.maps.search.SearchAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TableSearchAgent implements SearchAgent {
    private final List<FioriAddress> mTable;

    public TableSearchAgent(List<FioriAddress> table) {
        mTable = new ArrayList<>(table);
    }

    /**
     * The entries whose name or address holds every word of the query, ignoring case, in table order.
     */
    @Override
    public List<FioriAddress> search(String query) {
        String[] words = query.toLowerCase(Locale.ROOT).split("\\s+");
        List<FioriAddress> found = new ArrayList<>();
        for (FioriAddress entry : mTable) {
            String text = (entry.getName() + " " + entry.getAddress()).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(entry);
            }
        }
        return found;
    }

    /**
     * The entry closest to the point, or null for an empty table.
     */
    public FioriAddress nearest(FioriPoint point) {
        FioriAddress nearest = null;
        double best = Double.MAX_VALUE;
        for (FioriAddress entry : mTable) {
            double dLat = entry.getPoint().getLatitude() - point.getLatitude();
            double dLon = entry.getPoint().getLongitude() - point.getLongitude();
            double distance = dLat * dLat + dLon * dLon;
            if (distance < best) {
                best = distance;
                nearest = entry;
            }
        }
        return nearest;
    }
}
