package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.csdl.CsdlDocument;

import java.util.ArrayList;

/**
 * What formatting and parsing of URLs and payloads needs to know: the metadata, the OData
 * version, the service root, the expected entity set and type (a stack, for nested values),
 * bind options and parameter aliases.
 * <p>
 * Bind options: 2 = write only changed properties (PATCH/MERGE), 0x40 = write type information,
 * 0x100 = collect parameter aliases even while aliasing is off (getAliasValues then holds them).
 */
public class DataContext {
    private final CsdlDocument metadata_;
    private String serviceRoot_;
    private int versionCode_;
    private int bindOptions_ = 0;
    private boolean allowAlias_ = false;
    private DataValueMap aliasValues_;
    private String avoidInPaths_;
    private boolean followNext_ = true;
    private boolean inRequest_ = false;
    private final ArrayList<Expected> expected_ = new ArrayList<>();

    public DataContext(CsdlDocument metadata) {
        this(metadata, null);
    }

    /**
     * @param serviceRoot the service root URL, ending in "/" (for makeRelative).
     */
    public DataContext(CsdlDocument metadata, String serviceRoot) {
        metadata_ = metadata;
        serviceRoot_ = serviceRoot;
        versionCode_ = metadata == null ? DataVersion.ODATA_V4 : metadata.getVersionCode();
    }

    /**
     * Allows (or forbids) parameter aliases in URLs; allowing starts a new alias map.
     */
    public DataContext allowAlias(boolean allow) {
        allowAlias_ = allow;
        aliasValues_ = allow ? new DataValueMap() : null;
        return this;
    }

    boolean getAllowAlias() {
        return allowAlias_;
    }

    /**
     * The alias values formatted so far (name without "@" to value); null while aliasing is off.
     */
    public DataValueMap getAliasValues() {
        return aliasValues_;
    }

    String getAvoidInPaths() {
        return avoidInPaths_;
    }

    public int getBindOptions() {
        return bindOptions_;
    }

    public boolean getFollowNext() {
        return followNext_;
    }

    public CsdlDocument getMetadata() {
        return metadata_;
    }

    public String getServiceRoot() {
        return serviceRoot_;
    }

    public int getVersionCode() {
        return versionCode_;
    }

    /**
     * Formatting a request (rather than reading a response).
     */
    public DataContext inRequest() {
        inRequest_ = true;
        return this;
    }

    public DataContext inResponse() {
        inRequest_ = false;
        return this;
    }

    public boolean isInRequest() {
        return inRequest_;
    }

    /**
     * The URL relative to the service root; null when it is not under the service root (a
     * relative URL is returned as it is).
     */
    public String makeRelative(String url) {
        int scheme = url.indexOf("://");
        if (scheme == -1 && !url.startsWith("/")) {
            return url;
        }
        String root = serviceRoot_;
        if (root == null) {
            return null;
        }
        if (scheme == -1) {
            int rootScheme = root.indexOf("://");
            int pathStart = rootScheme == -1 ? 0 : root.indexOf('/', rootScheme + 3);
            root = pathStart == -1 ? "/" : root.substring(pathStart);
        }
        return url.startsWith(root) ? url.substring(root.length()) : null;
    }

    public void popExpected() {
        expected_.remove(expected_.size() - 1);
    }

    public void pushExpected(EntitySet entitySet, StructureType type) {
        expected_.add(new Expected(entitySet, type));
    }

    public void setAliasValues(DataValueMap value) {
        aliasValues_ = value;
    }

    /**
     * Characters that key values in URL paths must not contain (such values become aliases).
     */
    public void setAvoidInPaths(String value) {
        avoidInPaths_ = value;
    }

    public void setBindOptions(int value) {
        bindOptions_ = value;
    }

    public void setFollowNext(boolean value) {
        followNext_ = value;
    }

    /**
     * The expected entity set and type of the value being read or written (undefined when
     * nothing is expected).
     */
    public Expected topExpected() {
        return expected_.isEmpty() ? new Expected(EntitySet.undefined, null) : expected_.get(expected_.size() - 1);
    }

    public DataContext withExpected(EntitySet entitySet) {
        return withExpected(entitySet, null);
    }

    public DataContext withExpected(EntitySet entitySet, StructureType type) {
        expected_.clear();
        pushExpected(EntitySet.undefinedIfNull(entitySet), type);
        return this;
    }

    public DataContext withVersion(int versionCode) {
        versionCode_ = versionCode;
        return this;
    }

    /**
     * An expected entity set and type.
     */
    public static class Expected {
        private final EntitySet entitySet_;
        private final StructureType type_;

        Expected(EntitySet entitySet, StructureType type) {
            entitySet_ = entitySet;
            type_ = type;
        }

        public EntitySet getEntitySet() {
            return entitySet_;
        }

        /**
         * The expected type, else the entity set's type, else null.
         */
        public StructureType getType() {
            return type_ != null ? type_ : entitySet_ != EntitySet.undefined ? entitySet_.getEntityType() : null;
        }
    }
}
