package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.csdl.CsdlFetcher;
import com.sap.cloud.mobile.odata.xml.XmlElementList;

/**
 * Options of a data service (how metadata is found and how the service is talked to).
 */
public class ServiceOptions {
    private String avoidInPaths_ = "/\\";
    private boolean cacheMetadata_ = false;
    private boolean checkQueries_ = true;
    private boolean checkResults_ = true;
    private boolean checkVersion_ = true;
    private String clientInstanceID_;
    private boolean createReturnsContent_ = true;
    private boolean updateReturnsContent_ = true;
    private CsdlFetcher csdlFetcher_;
    private int csdlOptions_ = 0;
    private int dataFormat_ = 2;
    private int dataVersion_ = 0;
    private boolean fixMissingEmptyLists_ = false;
    private boolean fixMissingNullValues_ = false;
    private XmlElementList includeElements_;
    private DataSchemaList includeSchemas_;
    private boolean logErrors_ = true;
    private boolean logWarnings_ = true;
    private String metadataFile_;
    private String metadataText_;
    private String metadataURL_;
    private String pingAccept_ = "application/json";
    private String pingMethod_ = "HEAD";
    private String pingResource_ = "";
    private String requiresToken_ = "X-CSRF-Token";
    private boolean requiresType_ = false;
    private boolean supportsAlias_ = false;
    private boolean supportsBatch_ = true;
    private boolean supportsNext_ = true;
    private boolean supportsPatch_ = true;

    public ServiceOptions() {
    }

    /**
     * Characters that key values in URL paths must not contain: such values are sent as
     * parameter aliases (when the service supports aliases).
     */
    public String getAvoidInPaths() { return avoidInPaths_; }

    /**
     * Keep the fetched metadata in a local file ("<service>.csdl.cache.xml") and load it from
     * there next time.
     */
    public boolean getCacheMetadata() { return cacheMetadata_; }

    public boolean getCheckQueries() { return checkQueries_; }

    public boolean getCheckResults() { return checkResults_; }

    /**
     * Check that responses carry the OData version that was requested.
     */
    public boolean getCheckVersion() { return checkVersion_; }

    public String getClientInstanceID() { return clientInstanceID_; }

    public boolean getCreateReturnsContent() { return createReturnsContent_; }

    public CsdlFetcher getCsdlFetcher() { return csdlFetcher_; }

    public int getCsdlOptions() { return csdlOptions_; }

    /**
     * 1 = Atom/XML, 2 = JSON.
     */
    public int getDataFormat() { return dataFormat_; }

    /**
     * OData version code to use (see DataVersion); 0 = the metadata's version.
     */
    public int getDataVersion() { return dataVersion_; }

    public boolean getFixMissingEmptyLists() { return fixMissingEmptyLists_; }

    public boolean getFixMissingNullValues() { return fixMissingNullValues_; }

    /**
     * CSDL schema elements to parse together with the service's metadata.
     */
    public XmlElementList getIncludeElements() { return includeElements_; }

    public DataSchemaList getIncludeSchemas() { return includeSchemas_; }

    public boolean getLogErrors() { return logErrors_; }

    public boolean getLogWarnings() { return logWarnings_; }

    /**
     * Local file to load the metadata from.
     */
    public String getMetadataFile() { return metadataFile_; }

    /**
     * Metadata text to use instead of fetching it.
     */
    public String getMetadataText() { return metadataText_; }

    /**
     * Metadata URL relative to the service root; null = "$metadata".
     */
    public String getMetadataURL() { return metadataURL_; }

    public String getPingAccept() { return pingAccept_; }

    public String getPingMethod() { return pingMethod_; }

    public String getPingResource() { return pingResource_; }

    /**
     * Name of the security token header the service requires, or null for none.
     */
    public String getRequiresToken() { return requiresToken_; }

    /**
     * Send type information with entities in request payloads.
     */
    public boolean getRequiresType() { return requiresType_; }

    public boolean getSupportsAlias() { return supportsAlias_; }

    public boolean getSupportsBatch() { return supportsBatch_; }

    public boolean getSupportsNext() { return supportsNext_; }

    public boolean getSupportsPatch() { return supportsPatch_; }

    public boolean getUpdateReturnsContent() { return updateReturnsContent_; }

    public void setAvoidInPaths(String value) { avoidInPaths_ = value; }
    public void setCacheMetadata(boolean value) { cacheMetadata_ = value; }
    public void setCheckQueries(boolean value) { checkQueries_ = value; }
    public void setCheckResults(boolean value) { checkResults_ = value; }
    public void setCheckVersion(boolean value) { checkVersion_ = value; }
    public void setClientInstanceID(String value) { clientInstanceID_ = value; }
    public void setCreateReturnsContent(boolean value) { createReturnsContent_ = value; }
    public void setCsdlFetcher(CsdlFetcher value) { csdlFetcher_ = value; }
    public void setCsdlOptions(int value) { csdlOptions_ = value; }
    public void setDataFormat(int value) { dataFormat_ = value; }
    public void setDataVersion(int value) { dataVersion_ = value; }
    public void setFixMissingEmptyLists(boolean value) { fixMissingEmptyLists_ = value; }
    public void setFixMissingNullValues(boolean value) { fixMissingNullValues_ = value; }
    public void setIncludeElements(XmlElementList value) { includeElements_ = value; }
    public void setIncludeSchemas(DataSchemaList value) { includeSchemas_ = value; }
    public void setLogErrors(boolean value) { logErrors_ = value; }
    public void setLogWarnings(boolean value) { logWarnings_ = value; }
    public void setMetadataFile(String value) { metadataFile_ = value; }
    public void setMetadataText(String value) { metadataText_ = value; }
    public void setMetadataURL(String value) { metadataURL_ = value; }
    public void setPingAccept(String value) { pingAccept_ = value; }
    public void setPingMethod(String value) { pingMethod_ = value; }
    public void setPingResource(String value) { pingResource_ = value; }
    public void setRequiresToken(String value) { requiresToken_ = value; }
    public void setRequiresType(boolean value) { requiresType_ = value; }
    public void setSupportsAlias(boolean value) { supportsAlias_ = value; }
    public void setSupportsBatch(boolean value) { supportsBatch_ = value; }
    public void setSupportsNext(boolean value) { supportsNext_ = value; }
    public void setSupportsPatch(boolean value) { supportsPatch_ = value; }
    public void setUpdateReturnsContent(boolean value) { updateReturnsContent_ = value; }
}
