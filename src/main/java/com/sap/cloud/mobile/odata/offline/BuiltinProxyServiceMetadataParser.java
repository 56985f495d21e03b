/*
 * Holds the OfflineOData schema as OData V2 CSDL text and parses it once, when the class is
 * initialized, into a CsdlDocument. The schema declares four entity types (Error, Event, Request
 * and CustomHeader), each keyed by a single non-nullable property. The container exposes entity
 * sets only for Error (ErrorArchive) and Event (EventLog), so Request and CustomHeader have no set
 * here.
 */
package com.sap.cloud.mobile.odata.offline;

import com.sap.cloud.mobile.odata.csdl.CsdlDocument;
import com.sap.cloud.mobile.odata.csdl.CsdlParser;

/**
 * The metadata of the offline store's own entity sets (namespace OfflineOData): failed requests
 * (ErrorArchive), events (EventLog), queued requests and custom headers.
 */
abstract class BuiltinProxyServiceMetadataParser {
    /**
     * The property names must match exactly the strings that BuiltinProxyServiceStaticResolver and
     * the proxies' fields pass to getProperty, such as "HTTPStatusCode" or "URL". The keys are the
     * Int64 RequestID for Error and Request, the Int64 EventID for Event, and the String Name for
     * CustomHeader.
     */
    static final String CSDL = "<edmx:Edmx Version='1.0' xmlns:edmx='http://schemas.microsoft.com/ado/2007/06/edmx'>"
        + "<edmx:DataServices m:DataServiceVersion='2.0' xmlns:m='http://schemas.microsoft.com/ado/2007/08/dataservices/metadata'>"
        + "<Schema Namespace='OfflineOData' xmlns='http://schemas.microsoft.com/ado/2008/09/edm'>"
        + "<EntityType Name='Error'><Key><PropertyRef Name='RequestID'/></Key><Property Name='RequestID' Type='Edm.Int64' Nullable='false'/>"
        + "<Property Name='HTTPStatusCode' Type='Edm.Int32'/><Property Name='Code' Type='Edm.String'/><Property Name='Message' Type='Edm.String'/>"
        + "<Property Name='RequestMethod' Type='Edm.String'/><Property Name='RequestURL' Type='Edm.String'/>"
        + "<Property Name='RequestBody' Type='Edm.String'/><Property Name='CustomTag' Type='Edm.String'/></EntityType>"
        + "<EntityType Name='Event'><Key><PropertyRef Name='EventID'/></Key><Property Name='EventID' Type='Edm.Int64' Nullable='false'/>"
        + "<Property Name='Type' Type='Edm.String'/><Property Name='Time' Type='Edm.DateTimeOffset'/><Property Name='Details' Type='Edm.String'/></EntityType>"
        + "<EntityType Name='Request'><Key><PropertyRef Name='RequestID'/></Key><Property Name='RequestID' Type='Edm.Int64' Nullable='false'/>"
        + "<Property Name='Status' Type='Edm.String'/><Property Name='Method' Type='Edm.String'/><Property Name='URL' Type='Edm.String'/>"
        + "<Property Name='Body' Type='Edm.String'/></EntityType>"
        + "<EntityType Name='CustomHeader'><Key><PropertyRef Name='Name'/></Key><Property Name='Name' Type='Edm.String' Nullable='false'/>"
        + "<Property Name='Value' Type='Edm.String'/></EntityType>"
        + "<EntityContainer Name='OfflineODataContainer' m:IsDefaultEntityContainer='true'>"
        + "<EntitySet Name='ErrorArchive' EntityType='OfflineOData.Error'/><EntitySet Name='EventLog' EntityType='OfflineOData.Event'/>"
        + "</EntityContainer></Schema></edmx:DataServices></edmx:Edmx>";

    /**
     * Runs in the static initializer, passing "OfflineOData.xml" as the document's name. Any
     * exception from parse is raised during class initialization, which wraps it in
     * ExceptionInInitializerError.
     */
    static final CsdlDocument parsed = new CsdlParser().parse(CSDL, "OfflineOData.xml");
}
