package com.sap.cloud.mobile.fiori.maps.edit;

import android.os.Parcelable;

import java.text.DecimalFormat;

/**
 * Implemented by all Fiori Map SDK library users that use it for editing the marker annotation values.
 *
 */

public interface AnnotationMarker<T> extends Parcelable {

    /**
     * Formats as degrees, whole minutes and seconds rounded to at most two decimals, latitude then
     * longitude with no separator between them. For example, (12.5, -0.25) gives
     * 12°30'0"N0°15'0"W.
     */
    static String toSexagesimalString(double latitude, double longitude) {
        StringBuffer stringBuffer = new StringBuffer(60);

        // Strictly greater than zero, so a latitude of exactly 0 is labelled S and a longitude of
        // exactly 0 is labelled W.
        boolean north = (latitude > 0.0);
        boolean east = (longitude > 0.0);

        // DecimalFormat takes its decimal separator from the default locale.
        DecimalFormat df = new DecimalFormat("##.##");

        double lat = Math.abs(latitude);
        double lon = Math.abs(longitude);

        // The sign was already taken into north and east, so only magnitudes are split here. 12.5
        // gives 12 degrees, 30.0 minutes and 0 seconds.
        int degrees = (int) lat;
        double minutes = (lat - degrees) * 60.0;
        int itemp = (int) minutes;
        double seconds = (minutes - itemp) * 60.0;
        if (df.format(seconds).equals(df.format(60.0))) {
            seconds = 0.0;
            itemp++;
            if (itemp == 60) {
                itemp = 0;
                degrees++;
            }
        }

        stringBuffer.append(degrees).append('\u00b0').append(itemp).append('\'').append(df.format(seconds)).append('\"');
        stringBuffer.append(north ? 'N' : 'S');
        degrees = (int) lon;
        minutes = (lon - degrees) * 60.0;
        itemp = (int) minutes;
        seconds = (minutes - itemp) * 60.0;
        if (df.format(seconds).equals(df.format(60.0))) {
            seconds = 0.0;
            itemp++;
            if (itemp == 60) {
                itemp = 0;
                degrees++;
            }
        }
        stringBuffer.append(degrees).append('\u00b0').append(itemp).append('\'').append(df.format(seconds)).append('\"');
        stringBuffer.append(east ? 'E' : 'W');
        return stringBuffer.toString();
    }

    /**
     * Keeps up to eight fractional digits and drops trailing zeros. A negative value keeps its
     * minus sign.
     */
    static String toDecimalString(double latitude, double longitude) {
        StringBuffer stringBuffer = new StringBuffer(60);
        DecimalFormat df = new DecimalFormat("##.########");
        stringBuffer.append(df.format(latitude));
        stringBuffer.append(", ");
        stringBuffer.append(df.format(longitude));
        stringBuffer.toString();
        return stringBuffer.toString();
    }

    /**
     * Returns the position of the annotation marker
     *
     * @return T the position of the annotation marker
     */
    T getPosition();

    /**
     * Changes the position of the annotation marker
     *
     * @param position
     *          The position of the annotation marker.
     */
    void setPosition(T position);

    /**
     * Returns the title of the annotation marker
     *
     * @return String the title of the annotation marker
     */
    String getName();

    /**
     * Changes the title of the annotation marker
     *
     * @param markerName
     *          The title of the annotation marker.
     */
    void setName(String markerName);

    /**
     * Returns the address of the annotation marker
     *
     * @return String the address of the annotation marker
     */
    String getAddress();

    /**
     * Changes the address of the annotation marker
     *
     * @param markerAddress
     *          The address of the annotation marker.
     */
    void setAddress(String markerAddress);

    /**
     * Returns true if the marker is selected
     *
     * @return boolean true if the marker is selected
     */
    boolean isSelected();

    /**
     * set the marker as selected to match that of the map.
     *
     * @param selected The new value that will change the selection state of the marker.
     */
    void setSelected(boolean selected);

    /**
     * Retrieve the sequence number (starting from 1) of this marker in the list of markers of a polyline or a polygon.
     * The sequence number is used as a label by the MapView to display the annotation marker.
     *
     * @return -1 if the marker is not part of any polyline or polygon, otherwise the sequence number starting from 1.
     */
    int getSequence();

    /**
     * Creates and returns a new annotation marker at the position of this marker.
     * The purpose of this method is to create a second point at either end of the line
     * segment that starts from this marker.
     *
     */
    AnnotationMarker<T> branch();

    /**
     *  Returns a readable String that defines the Sexagesimal latitudes and longitudes representation of this annotation marker's position.
     *
     * @return String that defines the Sexagesimal latitutes and longitudes representation of this annotation marker's position.
     */
    String toSexagesimalString();
}
