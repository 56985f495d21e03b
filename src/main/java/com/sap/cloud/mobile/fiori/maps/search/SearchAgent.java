package com.sap.cloud.mobile.fiori.maps.search;

import java.util.List;

/**
 * The address search behind the search dialog (a geocoder of the map host).
 */
public interface SearchAgent {
    /**
     * @return the places that match the query, best first; empty when none does
     */
    List<FioriAddress> search(String query);
}
