/*
 * Holds the CSDL text for the tests as constants and parses it into CsdlDocument objects. The V4
 * text references Common.xml, whose content is COMMON. v4() installs a fetcher that returns COMMON
 * for any URL, so the reference resolves without a network call. v2() parses the V2 text, which
 * references nothing.
 */
package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.csdl.CsdlDocument;
import com.sap.cloud.mobile.odata.csdl.CsdlParser;

/**
 * Small $metadata documents (OData 4.0 and 2.0) that the data model tests parse.
 */
public final class ODataTestData {
    /**
     * Customer (key ID) has a complex Address, a string collection, a stream property and an
     * Orders navigation, and VipCustomer derives from it. Order has a two-part key, OrderID and
     * Line, and a Currency typed through the SM alias of the referenced schema. The schema also
     * declares a TopCustomers function and a bound Reset action. The container binds Customers and
     * Orders to each other and adds a Me singleton and a TopCustomers import.
     */
    public static final String V4 = "<edmx:Edmx xmlns:edmx='http://docs.oasis-open.org/odata/ns/edmx' Version='4.0'>"
        + "<edmx:Reference Uri='Common.xml'><edmx:Include Namespace='Shared.Model' Alias='SM'/></edmx:Reference>"
        + "<edmx:DataServices><Schema xmlns='http://docs.oasis-open.org/odata/ns/edm' Namespace='Demo.Model' Alias='DM'>"
        + "<EntityType Name='Customer'><Key><PropertyRef Name='ID'/></Key>"
        + "<Property Name='ID' Type='Edm.Int32' Nullable='false'/><Property Name='Name' Type='Edm.String'/>"
        + "<Property Name='Address' Type='DM.Address'/><Property Name='Tags' Type='Collection(Edm.String)'/>"
        + "<Property Name='Since' Type='Edm.DateTimeOffset'/><Property Name='Photo' Type='Edm.Stream'/>"
        + "<NavigationProperty Name='Orders' Type='Collection(DM.Order)'/>"
        + "<Annotation Term='Core.Description' String='A customer'/></EntityType>"
        + "<EntityType Name='VipCustomer' BaseType='DM.Customer'><Property Name='Level' Type='Edm.Int64'/></EntityType>"
        + "<EntityType Name='Order'><Key><PropertyRef Name='OrderID'/><PropertyRef Name='Line'/></Key>"
        + "<Property Name='OrderID' Type='Edm.Guid' Nullable='false'/><Property Name='Line' Type='Edm.Int32' Nullable='false'/>"
        + "<Property Name='Amount' Type='Edm.Decimal'/><Property Name='Currency' Type='SM.Currency'/>"
        + "<NavigationProperty Name='Customer' Type='DM.Customer'/></EntityType>"
        + "<ComplexType Name='Address'><Property Name='City' Type='Edm.String'/><Property Name='Zip' Type='Edm.String'/></ComplexType>"
        + "<Function Name='TopCustomers'><Parameter Name='count' Type='Edm.Int32'/><ReturnType Type='Collection(DM.Customer)'/></Function>"
        + "<Action Name='Reset' IsBound='true'><Parameter Name='customer' Type='DM.Customer'/></Action>"
        + "<EntityContainer Name='Container'>"
        + "<EntitySet Name='Customers' EntityType='DM.Customer'><NavigationPropertyBinding Path='Orders' Target='Orders'/></EntitySet>"
        + "<EntitySet Name='Orders' EntityType='DM.Order'><NavigationPropertyBinding Path='Customer' Target='Customers'/></EntitySet>"
        + "<Singleton Name='Me' Type='DM.Customer'/>"
        + "<FunctionImport Name='TopCustomers' Function='DM.TopCustomers' EntitySet='Customers'/>"
        + "</EntityContainer></Schema></edmx:DataServices></edmx:Edmx>";

    /** The document that V4 references (Common.xml). */
    public static final String COMMON = "<edmx:Edmx xmlns:edmx='http://docs.oasis-open.org/odata/ns/edmx' Version='4.0'><edmx:DataServices>"
        + "<Schema xmlns='http://docs.oasis-open.org/odata/ns/edm' Namespace='Shared.Model'>"
        + "<TypeDefinition Name='Currency' UnderlyingType='Edm.String'/></Schema></edmx:DataServices></edmx:Edmx>";

    /**
     * Version 2 style: the Product–Category link is declared through an Association with
     * many-to-zero-or-one ends plus an AssociationSet. Category is a media entity through
     * m:HasStream, and Cheapest is a GET function import that returns one Product and takes a
     * maxPrice.
     */
    public static final String V2 = "<edmx:Edmx Version='1.0' xmlns:edmx='http://schemas.microsoft.com/ado/2007/06/edmx'>"
        + "<edmx:DataServices m:DataServiceVersion='1.0' xmlns:m='http://schemas.microsoft.com/ado/2007/08/dataservices/metadata'>"
        + "<Schema Namespace='NW' xmlns='http://schemas.microsoft.com/ado/2008/09/edm'>"
        + "<EntityType Name='Product'><Key><PropertyRef Name='ID'/></Key><Property Name='ID' Type='Edm.String' Nullable='false'/>"
        + "<Property Name='Price' Type='Edm.Decimal'/><Property Name='Stock' Type='Edm.Int16'/><Property Name='Created' Type='Edm.DateTime'/>"
        + "<NavigationProperty Name='Category' Relationship='NW.FK_Product_Category' FromRole='Product' ToRole='Category'/></EntityType>"
        + "<EntityType Name='Category' m:HasStream='true'><Key><PropertyRef Name='CatID'/></Key><Property Name='CatID' Type='Edm.Int64' Nullable='false'/>"
        + "<NavigationProperty Name='Products' Relationship='NW.FK_Product_Category' FromRole='Category' ToRole='Product'/></EntityType>"
        + "<Association Name='FK_Product_Category'><End Role='Product' Type='NW.Product' Multiplicity='*'/>"
        + "<End Role='Category' Type='NW.Category' Multiplicity='0..1'/></Association>"
        + "<EntityContainer Name='NWEntities' m:IsDefaultEntityContainer='true'>"
        + "<EntitySet Name='Products' EntityType='NW.Product'/><EntitySet Name='Categories' EntityType='NW.Category'/>"
        + "<AssociationSet Name='PC' Association='NW.FK_Product_Category'><End Role='Product' EntitySet='Products'/>"
        + "<End Role='Category' EntitySet='Categories'/></AssociationSet>"
        + "<FunctionImport Name='Cheapest' ReturnType='NW.Product' EntitySet='Products' m:HttpMethod='GET'>"
        + "<Parameter Name='maxPrice' Type='Edm.Decimal'/></FunctionImport>"
        + "</EntityContainer></Schema></edmx:DataServices></edmx:Edmx>";

    /**
     * Not instantiable; only the constants and static parsers are used.
     */
    private ODataTestData() {
    }

    /** V4, with Common.xml served by the fetcher. */
    public static CsdlDocument v4() {
        CsdlParser parser = new CsdlParser();
        // The fetcher ignores the URL it is given and always returns COMMON.
        parser.setCsdlFetcher(url -> COMMON);
        return parser.parse(V4, "http://localhost/svc/$metadata");
    }

    public static CsdlDocument v2() {
        return new CsdlParser().parse(V2, "http://localhost/nw/$metadata");
    }
}
