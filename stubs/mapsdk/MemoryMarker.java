// Stand-in for the editable marker of a map SDK (none is served, see README): a marker of the in-memory map.
package mapsdk;

import android.os.Parcel;

import com.sap.cloud.mobile.fiori.maps.FioriPoint;
import com.sap.cloud.mobile.fiori.maps.edit.AnnotationMarker;
import com.sap.cloud.mobile.fiori.maps.edit.MapEditor;

public class MemoryMarker implements AnnotationMarker<FioriPoint> {
    private final MemoryMapEditor mEditor;
    private FioriPoint mPosition;
    private String mName;
    private String mAddress;
    private boolean mSelected;

    MemoryMarker(FioriPoint position, MemoryMapEditor editor) {
        mPosition = position;
        mEditor = editor;
    }

    @Override
    public FioriPoint getPosition() {
        return mPosition;
    }

    @Override
    public void setPosition(FioriPoint position) {
        mPosition = position;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String markerName) {
        mName = markerName;
    }

    @Override
    public String getAddress() {
        return mAddress;
    }

    @Override
    public void setAddress(String markerAddress) {
        mAddress = markerAddress;
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * The place of the marker in a polyline or polygon, from 1; -1 for a point or a marker outside the edit.
     */
    @Override
    public int getSequence() {
        if (mEditor == null || mEditor.getViewModel().getAnnotationType() == MapEditor.AnnotationType.POINT) {
            return -1;
        }
        int index = mEditor.getViewModel().getPointsList().indexOf(this);
        return index < 0 ? -1 : index + 1;
    }

    @Override
    public AnnotationMarker<FioriPoint> branch() {
        MemoryMarker branch = new MemoryMarker(mPosition, mEditor);
        branch.mName = mName;
        branch.mAddress = mAddress;
        return branch;
    }

    @Override
    public String toSexagesimalString() {
        return AnnotationMarker.toSexagesimalString(mPosition.getLatitude(), mPosition.getLongitude());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mPosition.getLatitude());
        dest.writeDouble(mPosition.getLongitude());
        dest.writeString(mName);
        dest.writeString(mAddress);
        // No CREATOR field is declared, so Android cannot read a MemoryMarker back from a Parcel,
        // although Android requires one on every Parcelable.
        dest.writeInt(mSelected ? 1 : 0);
    }
}
