/*
 * Entity proxy for the built-in "request" entity type, exposing its RequestID, Status, Method, URL
 * and Body properties through nullable typed getters and setters. Each accessor goes through a
 * static Property looked up by name from the built-in proxy metadata and wraps or unwraps the
 * value with StringValue or LongValue. The entity is parceled as a JSON string, and restored by
 * parsing that JSON into a query and running it against a fresh built-in proxy service to rebuild
 * a typed instance.
 */
package com.sap.cloud.mobile.odata.offline;

import android.os.Parcel;
import android.os.Parcelable;

import com.sap.cloud.mobile.odata.DataQuery;
import com.sap.cloud.mobile.odata.EntityKey;
import com.sap.cloud.mobile.odata.EntitySet;
import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.EntityValueList;
import com.sap.cloud.mobile.odata.FromJSON;
import com.sap.cloud.mobile.odata.JsonEntityProvider;
import com.sap.cloud.mobile.odata.LongValue;
import com.sap.cloud.mobile.odata.Property;
import com.sap.cloud.mobile.odata.QueryResult;
import com.sap.cloud.mobile.odata.StringValue;
import com.sap.cloud.mobile.odata.ToJSON;
import com.sap.cloud.mobile.odata.core.ListConverter;

import java.util.List;

public class OfflineODataRequest extends EntityValue implements Parcelable
{
    public static final Parcelable.Creator<OfflineODataRequest> CREATOR = new Parcelable.Creator<OfflineODataRequest>() {
        @Override
        public OfflineODataRequest createFromParcel(Parcel in) {
            // A fresh provider and service are built for every unparcel, so restoring needs no
            // shared service instance.
            JsonEntityProvider provider = JsonEntityProvider.withMetadata(BuiltinProxyServiceMetadata.document);
            BuiltinProxyService service = new BuiltinProxyService(provider);
            String data = in.readString();
            DataQuery query = FromJSON.entity(data);
            // The parceled JSON does not identify the entity type, so the
            // correct entity type is set here.
            query.setEntitySet(EntitySet.undefined);
            query.setEntityType(BuiltinProxyServiceMetadata.EntityTypes.request);
            // Running the query rebuilds the entity from its parsed JSON; getRequiredEntity
            // supplies the single result, which is cast back to this type.
            QueryResult qr = service.executeQuery(query);
            return (OfflineODataRequest)qr.getRequiredEntity();
        }

        @Override
        public OfflineODataRequest[] newArray(int size) {
            return new OfflineODataRequest[size];
        }
    };

    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors, only the JSON
        // string.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serialized as JSON; createFromParcel restores the entity type.
        String data = ToJSON.entity(this, 32);
        dest.writeString(data);
    }

    /**
     * The no-argument form tracks changes.
     */
    OfflineODataRequest() { this(true); }
    OfflineODataRequest(boolean tracksChanges) {
        super(tracksChanges, BuiltinProxyServiceMetadata.EntityTypes.request);
    }

    public OfflineODataRequest copy() {
        // Copies the entity and casts the copy back to this type.
        return Any_as_com_sap_cloud_mobile_odata_offline_OfflineODataRequest.cast(copyEntity());
    }

    public String getBody() {
        return StringValue.toNullable(getOptionalValue(body));
    }

    public String getMethod() {
        return StringValue.toNullable(getOptionalValue(method));
    }

    public OfflineODataRequest getOld() {
        return Any_as_com_sap_cloud_mobile_odata_offline_OfflineODataRequest.cast(getOldEntity());
    }

    public Long getRequestID() {
        return LongValue.toNullable(getOptionalValue(requestID));
    }

    public String getStatus() {
        return StringValue.toNullable(getOptionalValue(status));
    }

    public String getUrl() {
        return StringValue.toNullable(getOptionalValue(url));
    }

    @Override
    public boolean isProxy() {
        return true;
    }

    public static EntityKey key(Long requestID) {
        // Builds a key on the RequestID property alone, e.g. key(5L) identifies the request whose
        // RequestID is 5.
        return new EntityKey().with("RequestID", LongValue.ofNullable(requestID));
    }

    public static List<OfflineODataRequest> list(EntityValueList arg) {
        // Converts a generic entity list into a typed list of requests.
        return ListConverter.convert(arg.toGeneric());
    }

    public void setBody(String value) {
        setOptionalValue(body, StringValue.ofNullable(value));
    }

    public void setMethod(String value) {
        setOptionalValue(method, StringValue.ofNullable(value));
    }

    public void setRequestID(Long value) {
        setOptionalValue(requestID, LongValue.ofNullable(value));
    }

    public void setStatus(String value) {
        setOptionalValue(status, StringValue.ofNullable(value));
    }

    public void setUrl(String value) {
        setOptionalValue(url, StringValue.ofNullable(value));
    }

    /**
     * These Property handles are looked up by their metadata names ("RequestID", "Status",
     * "Method", "URL", "Body"), and every getter and setter above reads or writes through them.
     */
    public static volatile Property requestID = BuiltinProxyServiceMetadata.EntityTypes.request.getProperty("RequestID");

    public static volatile Property status = BuiltinProxyServiceMetadata.EntityTypes.request.getProperty("Status");

    public static volatile Property method = BuiltinProxyServiceMetadata.EntityTypes.request.getProperty("Method");

    public static volatile Property url = BuiltinProxyServiceMetadata.EntityTypes.request.getProperty("URL");

    public static volatile Property body = BuiltinProxyServiceMetadata.EntityTypes.request.getProperty("Body");
} // OfflineODataRequest
