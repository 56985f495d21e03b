/*
 * Turns the text of an Edmx document into a CsdlDocument in fixed passes that share the parser's
 * maps. parse first records references and aliases, and then declareSchema registers every type,
 * association, method and annotation block of each schema. Because of that, fillType can later
 * resolve properties, base types and keys in any order of declaration. Entity containers are read
 * next, then bound methods, and annotation blocks last, once all types are complete. resolveType
 * is the single lookup for type names: when a name's namespace belongs to an edmx:Reference, it
 * loads that document through the fetcher once and retries.
 */
package com.sap.cloud.mobile.odata.csdl;

import com.sap.cloud.mobile.odata.Annotation;
import com.sap.cloud.mobile.odata.BasicType;
import com.sap.cloud.mobile.odata.BooleanValue;
import com.sap.cloud.mobile.odata.ComplexType;
import com.sap.cloud.mobile.odata.DataMethod;
import com.sap.cloud.mobile.odata.DataSchemaList;
import com.sap.cloud.mobile.odata.DataType;
import com.sap.cloud.mobile.odata.DataValue;
import com.sap.cloud.mobile.odata.DataVersion;
import com.sap.cloud.mobile.odata.DecimalValue;
import com.sap.cloud.mobile.odata.DoubleValue;
import com.sap.cloud.mobile.odata.EntitySet;
import com.sap.cloud.mobile.odata.EntityType;
import com.sap.cloud.mobile.odata.LongValue;
import com.sap.cloud.mobile.odata.Parameter;
import com.sap.cloud.mobile.odata.Property;
import com.sap.cloud.mobile.odata.PropertyList;
import com.sap.cloud.mobile.odata.StringValue;
import com.sap.cloud.mobile.odata.StructureType;
import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.Logger;
import com.sap.cloud.mobile.odata.core.LoggerFactory;
import com.sap.cloud.mobile.odata.core.UndefinedException;
import com.sap.cloud.mobile.odata.xml.XmlDocument;
import com.sap.cloud.mobile.odata.xml.XmlElement;
import com.sap.cloud.mobile.odata.xml.XmlElementList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Parses CSDL (a service's $metadata, OData 2.0 to 4.01) into a CsdlDocument. Types of
 * referenced documents (edmx:Reference) are loaded through the CSDL fetcher when a type of
 * theirs is used. CSDL option bit 2 keeps the original text in the document.
 */
public class CsdlParser {
    /**
     * Used here only to trace loads of referenced documents when request tracing is on.
     */
    private static final Logger logger = LoggerFactory.getLogger("OData.CSDL");

    /**
     * Extra Schema elements, parsed after the document's own schemas as if they were part of it.
     */
    private XmlElementList includeElements_;
    private CsdlFetcher csdlFetcher_;
    private DataSchemaList includeSchemas_;
    private boolean traceRequests_ = false;
    private String serviceName_ = "";
    /**
     * Bit field; only bit 2 (value 2) is read by this class.
     */
    private int csdlOptions_ = 0;

    private CsdlDocument document;
    private String documentUrl;
    /**
     * Alias to namespace, taken from both edmx:Include and Schema Alias attributes; qualify reads
     * it.
     */
    private final HashMap<String, String> aliases = new HashMap<>();
    /**
     * Qualified name to the EntityType or ComplexType element, kept so fillType can read it after
     * all types are declared.
     */
    private final HashMap<String, XmlElement> typeElements = new HashMap<>();
    /**
     * Names whose properties are set or being set, so a type reached both directly and as a base
     * type is filled only once.
     */
    private final HashSet<String> filledTypes = new HashSet<>();
    /**
     * Qualified name to the type name it stands for; enum types resolve as Edm.String.
     */
    private final HashMap<String, String> typeDefinitions = new HashMap<>();
    private final HashMap<String, XmlElement> associations = new HashMap<>();
    /**
     * Functions and actions may be overloaded, so each qualified name keeps all of its elements.
     */
    private final HashMap<String, List<XmlElement>> methodElements = new HashMap<>();
    /**
     * Namespace or alias to the Uri of the edmx:Reference that includes it.
     */
    private final HashMap<String, String> references = new HashMap<>();
    private final HashSet<String> loadedReferences = new HashSet<>();
    /**
     * Navigation property to its association name and FromRole, matched later against
     * AssociationSet ends.
     */
    private final HashMap<Property, String[]> relationships = new HashMap<>();
    /**
     * Annotations blocks, applied only after all types are filled.
     */
    private final List<XmlElement> annotationTargets = new ArrayList<>();

    public CsdlParser() {
    }

    public void setCsdlFetcher(CsdlFetcher value) { csdlFetcher_ = value; }

    public void setCsdlOptions(int value) { csdlOptions_ = value; }

    public void setIncludeElements(XmlElementList value) { includeElements_ = value; }

    public void setIncludeSchemas(DataSchemaList value) { includeSchemas_ = value; }

    public void setServiceName(String value) { serviceName_ = value; }

    public void setTraceRequests(boolean value) { traceRequests_ = value; }

    /**
     * Parses the CSDL text; url is where it came from (relative references resolve against it).
     */
    public CsdlDocument parse(String text, String url) {
        document = new CsdlDocument();
        documentUrl = url;
        if ((csdlOptions_ & 2) != 0) {
            document.setOriginalText(text);
        }
        XmlElement root = XmlDocument.parse(text).getRootElement();
        if (!root.getLocalName().equals("Edmx")) {
            throw UndefinedException.withMessage(CharBuffer.join3("CSDL document has root element <", root.getName(), "> instead of <Edmx>."));
        }
        XmlElement services = child(root, "DataServices");
        String edmxVersion = root.getAttribute("Version");
        // Version="4.0" on Edmx gives a 4.0 version code; OData 1.0 to 3.0 documents carry an
        // older Edmx version and take the else branch.
        if (edmxVersion != null && edmxVersion.startsWith("4")) {
            document.setVersionCode(DataVersion.fromText(edmxVersion));
        } else {
            // OData 1.0 to 3.0 name their version on DataServices; 1.0 documents are read as 2.0.
            String dataServiceVersion = services == null ? null : services.getAttributeLocal("DataServiceVersion");
            document.setVersionCode(Math.max(DataVersion.fromText(dataServiceVersion), DataVersion.ODATA_V2));
        }
        // Both the namespace and the alias of each include map to the reference Uri, so a type
        // written with either prefix can trigger loading.
        for (XmlElement reference : children(root, "Reference")) {
            for (XmlElement include : children(reference, "Include")) {
                references.put(include.getAttribute("Namespace"), reference.getAttribute("Uri"));
                if (include.getAttribute("Alias") != null) {
                    references.put(include.getAttribute("Alias"), reference.getAttribute("Uri"));
                    aliases.put(include.getAttribute("Alias"), include.getAttribute("Namespace"));
                }
            }
        }
        // children returns a new list, so adding the include elements leaves the XML document
        // unchanged.
        List<XmlElement> schemas = services == null ? new ArrayList<XmlElement>() : children(services, "Schema");
        if (includeElements_ != null) {
            for (int i = 0, n = includeElements_.length(); i < n; i++) {
                schemas.add(includeElements_.get(i));
            }
        }
        // All schemas are declared before any type is filled, so a property may name a type
        // declared later or in another schema.
        for (XmlElement schema : schemas) {
            declareSchema(schema);
        }
        // Iterates over a copy of the keys because fillType may load references, which add entries
        // to typeElements while this loop runs.
        for (String name : new ArrayList<>(typeElements.keySet())) {
            fillType(name);
        }
        for (XmlElement schema : schemas) {
            for (XmlElement container : children(schema, "EntityContainer")) {
                // The first container becomes the default; a later one marked
                // IsDefaultEntityContainer="true" replaces it.
                if (document.getDefaultContainer() == null || "true".equals(container.getAttributeLocal("IsDefaultEntityContainer"))) {
                    document.setDefaultContainer(container.getAttribute("Name"));
                }
                parseContainer(schema.getAttribute("Namespace"), container);
            }
        }
        // Only bound functions and actions are added here, under their qualified name; unbound
        // ones reach the document only through a FunctionImport or ActionImport in parseContainer.
        for (String name : new ArrayList<>(methodElements.keySet())) {
            for (XmlElement method : methodElements.get(name)) {
                if ("true".equals(method.getAttribute("IsBound"))) {
                    document.addDataMethod(name, makeMethod(name, name, method, null));
                }
            }
        }
        // Targets are qualified like type names, so with alias Self the target "Self.Order"
        // reaches that entity type; targets that are not an entity or complex type, such as a
        // property path, are passed over.
        for (XmlElement target : annotationTargets) {
            StructureType type = structured(qualify(target.getAttribute("Target")));
            if (type != null) {
                addAnnotations(type, target);
            }
        }
        return document;
    }

    /**
     * First child with the given local name, or null when there is none.
     */
    private static XmlElement child(XmlElement parent, String localName) {
        List<XmlElement> list = children(parent, localName);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Matches on local name, so namespace prefixes are ignored; a null local name selects every
     * child element. Each call returns a fresh list.
     */
    private static List<XmlElement> children(XmlElement parent, String localName) {
        List<XmlElement> list = new ArrayList<>();
        XmlElementList all = parent.getChildElements();
        for (int i = 0, n = all.length(); i < n; i++) {
            if (localName == null || all.get(i).getLocalName().equals(localName)) {
                list.add(all.get(i));
            }
        }
        return list;
    }

    /**
     * Entity and complex types are created empty and put into the document at once, so they can be
     * found by name before fillType gives them properties.
     */
    private void declareSchema(XmlElement schema) {
        String namespace = schema.getAttribute("Namespace");
        if (schema.getAttribute("Alias") != null) {
            aliases.put(schema.getAttribute("Alias"), namespace);
        }
        for (XmlElement e : children(schema, null)) {
            // Names are qualified with the schema's Namespace, never its Alias, so stored names
            // are always in namespace form.
            String name = namespace + "." + e.getAttribute("Name");
            switch (e.getLocalName()) {
                case "EntityType":
                case "ComplexType":
                    StructureType type = e.getLocalName().equals("EntityType") ? new EntityType() : new ComplexType();
                    type.setLocalName(e.getAttribute("Name"));
                    type.setQualifiedName(name);
                    document.setType(type);
                    typeElements.put(name, e);
                    break;
                case "EnumType":
                    typeDefinitions.put(name, "Edm.String");
                    break;
                case "TypeDefinition":
                    typeDefinitions.put(name, e.getAttribute("UnderlyingType"));
                    break;
                case "Association":
                    associations.put(name, e);
                    break;
                case "Function":
                case "Action":
                    if (!methodElements.containsKey(name)) {
                        methodElements.put(name, new ArrayList<XmlElement>());
                    }
                    methodElements.get(name).add(e);
                    break;
                case "Annotations":
                    annotationTargets.add(e);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A qualified name with a leading alias replaced by its namespace.
     */
    private String qualify(String name) {
        // With alias "self" for "com.example.Svc", the name "self.Order" splits at its last dot
        // into "self" and "Order" and becomes "com.example.Svc.Order"; a name without a dot, or
        // whose prefix is no alias, is returned unchanged.
        int dot = name.lastIndexOf('.');
        String namespace = dot == -1 ? null : aliases.get(name.substring(0, dot));
        return namespace == null ? name : namespace + "." + name.substring(dot + 1);
    }

    /**
     * Looks in entity types first, then complex types; null for any other name.
     */
    private StructureType structured(String qualifiedName) {
        StructureType type = document.getEntityTypes().get(qualifiedName);
        if (type == null) {
            type = document.getComplexTypes().get(qualifiedName);
        }
        return type;
    }

    /**
     * Resolution order: collection wrapper, Edm primitive, structured type, type definition or
     * enum, then referenced document. For "Collection(self.Addr)" the 11 characters of
     * "Collection(" and the closing ")" are cut off, "self.Addr" is resolved, and the result is
     * wrapped in a list type.
     */
    DataType resolveType(String ref) {
        if (ref.startsWith("Collection(") && ref.endsWith(")")) {
            return DataType.listOf(resolveType(ref.substring(11, ref.length() - 1)));
        }
        if (ref.startsWith("Edm.")) {
            return edmType(ref);
        }
        String name = qualify(ref);
        StructureType type = structured(name);
        if (type != null) {
            return type;
        }
        if (typeDefinitions.containsKey(name)) {
            return resolveType(typeDefinitions.get(name));
        }
        // "common.Currency" gives namespace "common", which is looked up in references, where both
        // namespaces and aliases are keys.
        String namespace = name.lastIndexOf('.') == -1 ? "" : name.substring(0, name.lastIndexOf('.'));
        if (references.containsKey(namespace) && loadReference(references.get(namespace))) {
            // Retries with the original name after the load; if the type is still missing, the
            // second loadReference returns false for the already loaded Uri and the exception
            // below is thrown.
            return resolveType(ref);
        }
        throw UndefinedException.withMessage(CharBuffer.join3("Type '", ref, "' is not defined in the service metadata."));
    }

    /**
     * Any Edm name not listed, including Edm.String, maps to STRING.
     */
    private static DataType edmType(String name) {
        switch (name) {
            case "Edm.Binary": return BasicType.BINARY;
            case "Edm.Boolean": return BasicType.BOOLEAN;
            case "Edm.Byte": return BasicType.UNSIGNED_BYTE;
            case "Edm.SByte": return BasicType.BYTE;
            case "Edm.Int16": return BasicType.SHORT;
            case "Edm.Int32": return BasicType.INT;
            case "Edm.Int64": return BasicType.LONG;
            case "Edm.Decimal": return BasicType.DECIMAL;
            case "Edm.Single": return BasicType.FLOAT;
            case "Edm.Double": return BasicType.DOUBLE;
            case "Edm.Guid": return BasicType.GUID_VALUE;
            case "Edm.Date": return BasicType.LOCAL_DATE;
            case "Edm.TimeOfDay": return BasicType.LOCAL_TIME;
            case "Edm.DateTime": return BasicType.LOCAL_DATE_TIME;
            case "Edm.DateTimeOffset": return BasicType.GLOBAL_DATE_TIME;
            // Edm.Time (OData 2.0) and Edm.Duration both map to a day-time duration.
            case "Edm.Time": case "Edm.Duration": return BasicType.DAY_TIME_DURATION;
            case "Edm.Stream": return BasicType.STREAM;
            default: return BasicType.STRING;
        }
    }

    /**
     * Loads the schemas of a referenced document through the CSDL fetcher; false when there is
     * no fetcher or the document was loaded before.
     */
    private boolean loadReference(String uri) {
        // The Uri is marked as loaded before it is fetched, so each Uri is requested at most once
        // by this parser.
        if (csdlFetcher_ == null || !loadedReferences.add(uri)) {
            return false;
        }
        String url = uri.contains("://") || documentUrl == null || !documentUrl.contains("://") ? uri
            : documentUrl.substring(0, documentUrl.lastIndexOf('/') + 1) + uri;
        if (traceRequests_) {
            logger.trace(CharBuffer.join4("[", serviceName_, "] Loading referenced CSDL: ", url));
        }
        XmlElement root = XmlDocument.parse(csdlFetcher_.fetch(url)).getRootElement();
        // Only the schemas of the referenced document are declared; its own edmx:Reference
        // elements are not read.
        XmlElement services = child(root, "DataServices");
        if (services != null) {
            for (XmlElement schema : children(services, "Schema")) {
                declareSchema(schema);
            }
            // New types are filled right away; types filled before are skipped through
            // filledTypes.
            for (String name : new ArrayList<>(typeElements.keySet())) {
                fillType(name);
            }
        }
        return true;
    }

    private void fillType(String name) {
        // Marked before any work, so a recursive call for the same name returns immediately.
        if (!filledTypes.add(name)) {
            return;
        }
        XmlElement e = typeElements.get(name);
        StructureType type = structured(name);
        PropertyList keys = new PropertyList();
        if (e.getAttribute("BaseType") != null) {
            String baseName = qualify(e.getAttribute("BaseType"));
            // The base is filled first so that its property list is complete. Its property objects
            // are then added to this type as they are, keeping their ids, ahead of the type's own
            // properties. Entity types also inherit keys and the media flag; a Key element of
            // their own replaces the inherited keys.
            StructureType base = (StructureType) resolveType(baseName);
            fillType(baseName);
            copyList(base.getPropertyList(), type);
            if (type instanceof EntityType) {
                ((EntityType) type).setBaseType((EntityType) base);
                keys = ((EntityType) base).getKeyProperties();
                if (((EntityType) base).isMedia()) {
                    ((EntityType) type).setMedia(true);
                }
            }
        }
        type.setAbstract("true".equals(e.getAttribute("Abstract")));
        type.setOpenType("true".equals(e.getAttribute("OpenType")));
        for (XmlElement p : children(e, null)) {
            String propertyName = p.getAttribute("Name");
            if (p.getLocalName().equals("Property") || p.getLocalName().equals("NavigationProperty")) {
                Property property = new Property(propertyName, name + "/" + propertyName);
                // Nullable unless the attribute is exactly "false".
                property.setNullable(!"false".equals(p.getAttribute("Nullable")));
                // OData 2.0 navigation properties carry Relationship instead of Type.
                if (p.getAttribute("Relationship") != null) {
                    navigationOfRelationship(property, p);
                } else {
                    property.setType(resolveType(p.getAttribute("Type")));
                }
                addProperty(type, property);
            }
        }
        // PropertyRef names not found among the type's own or inherited properties are skipped.
        XmlElement key = child(e, "Key");
        if (key != null) {
            keys = new PropertyList();
            for (XmlElement ref : children(key, "PropertyRef")) {
                Property property = type.getPropertyMap().get(ref.getAttribute("Name"));
                if (property != null) {
                    property.setKey(true);
                    keys.add(property);
                }
            }
        }
        if (type instanceof EntityType) {
            ((EntityType) type).setKeyProperties(keys);
            // Read by local name, so a prefixed m:HasStream (OData 2.0) also counts.
            if ("true".equals(e.getAttributeLocal("HasStream"))) {
                ((EntityType) type).setMedia(true);
            }
        }
        addAnnotations(type, e);
    }

    private static void copyList(PropertyList list, StructureType type) {
        for (int i = 0, n = list.length(); i < n; i++) {
            addProperty(type, list.get(i));
        }
    }

    /**
     * A property without an id (negative) gets its position in the list, so the third property
     * added gets 2. Each property goes to exactly one of the navigation, stream or structural
     * lists; structural ones may also go to the complex and collection lists.
     */
    private static void addProperty(StructureType type, Property property) {
        DataType t = property.getType();
        if (property.getId() < 0) {
            property.setId(type.getPropertyList().length());
        }
        type.getPropertyList().add(property);
        type.getPropertyMap().set(property.getName(), property);
        if (property.isNavigation()) {
            type.getNavigationProperties().add(property);
        } else if (property.isStream()) {
            type.getStreamProperties().add(property);
        } else {
            type.getStructuralProperties().add(property);
            if (t.isComplex() || t.isComplexList()) {
                type.getComplexProperties().add(property);
            }
            if (t.isList()) {
                type.getCollectionProperties().add(property);
            }
        }
    }

    /**
     * An OData 2.0 navigation property: its target type and multiplicity come from the
     * association end of its ToRole.
     */
    private void navigationOfRelationship(Property property, XmlElement p) {
        String association = qualify(p.getAttribute("Relationship"));
        XmlElement a = associations.get(association);
        if (a == null) {
            throw UndefinedException.withMessage(CharBuffer.join3("Association '", association, "' is not defined in the service metadata."));
        }
        for (XmlElement end : children(a, "End")) {
            // Only the end whose Role equals ToRole sets the type: Multiplicity "*" gives a list
            // of the target type, and "1" makes the property non-nullable, while others such as
            // "0..1" leave it nullable. If no end matches, the type stays unset.
            if (end.getAttribute("Role").equals(p.getAttribute("ToRole"))) {
                DataType target = resolveType(end.getAttribute("Type"));
                property.setType("*".equals(end.getAttribute("Multiplicity")) ? DataType.listOf(target) : target);
                property.setNullable(!"1".equals(end.getAttribute("Multiplicity")));
            }
        }
        // Recorded so bindAssociationSet can later bind this property to an entity set.
        relationships.put(property, new String[] { association, p.getAttribute("FromRole") });
    }

    private void parseContainer(String namespace, XmlElement container) {
        // The first pass creates every entity set and singleton, so that bindings in the second
        // pass can refer to sets declared after them.
        List<EntitySet> sets = new ArrayList<>();
        for (XmlElement e : children(container, null)) {
            String kind = e.getLocalName();
            if (kind.equals("EntitySet") || kind.equals("Singleton")) {
                EntityType type = (EntityType) resolveType(e.getAttribute(kind.equals("EntitySet") ? "EntityType" : "Type"));
                EntitySet set = new EntitySet(e.getAttribute("Name"), namespace + "." + e.getAttribute("Name"), type);
                set.setSingleton(kind.equals("Singleton"));
                document.addEntitySet(set);
                sets.add(set);
            }
        }
        for (XmlElement e : children(container, null)) {
            switch (e.getLocalName()) {
                case "EntitySet":
                case "Singleton":
                    EntitySet set = document.getEntitySet(e.getAttribute("Name"));
                    for (XmlElement binding : children(e, "NavigationPropertyBinding")) {
                        String path = binding.getAttribute("Path");
                        String target = binding.getAttribute("Target");
                        // The target may be container-qualified; the segment after the last '/'
                        // names the set, so "Svc.Container/Orders" gives "Orders".
                        EntitySet targetSet = document.getEntitySet(target.substring(target.lastIndexOf('/') + 1));
                        set.getPathBindings().set(path, targetSet);
                        // A path such as "Customer/Orders" is also stored under "Orders" unless
                        // that key is already bound.
                        String last = path.substring(path.lastIndexOf('/') + 1);
                        if (set.getPathBindings().get(last) == null) {
                            set.getPathBindings().set(last, targetSet);
                        }
                    }
                    break;
                case "AssociationSet":
                    bindAssociationSet(e);
                    break;
                case "FunctionImport":
                case "ActionImport":
                    String name = e.getAttribute("Name");
                    // OData 4.0 imports name their function or action, while an OData 2.0/3.0
                    // FunctionImport has neither attribute, so the import element itself becomes
                    // the method.
                    String method = e.getAttribute(e.getLocalName().equals("ActionImport") ? "Action" : "Function");
                    EntitySet returned = e.getAttribute("EntitySet") == null ? null
                        : document.getEntitySet(e.getAttribute("EntitySet").substring(e.getAttribute("EntitySet").lastIndexOf('/') + 1));
                    if (method == null) {
                        document.addDataMethod(name, makeMethod(name, namespace + "." + name, e, returned));
                    } else if (methodElements.containsKey(qualify(method))) {
                        // Among overloads, the first unbound one is used.
                        for (XmlElement m : methodElements.get(qualify(method))) {
                            if (!"true".equals(m.getAttribute("IsBound"))) {
                                document.addDataMethod(name, makeMethod(name, qualify(method), m, returned));
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds OData 2.0 navigation properties to entity sets. For each of the two ends, navigation
     * properties of that end's entity type whose association and FromRole match the end get the
     * other end's set. AssociationSets with other than two ends are ignored.
     */
    private void bindAssociationSet(XmlElement e) {
        String association = qualify(e.getAttribute("Association"));
        List<XmlElement> ends = children(e, "End");
        if (ends.size() != 2) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            EntitySet from = document.getEntitySet(ends.get(i).getAttribute("EntitySet"));
            EntitySet to = document.getEntitySet(ends.get(1 - i).getAttribute("EntitySet"));
            PropertyList navigation = from.getEntityType().getNavigationProperties();
            for (int j = 0, n = navigation.length(); j < n; j++) {
                String[] relationship = relationships.get(navigation.get(j));
                if (relationship != null && relationship[0].equals(association) && relationship[1].equals(ends.get(i).getAttribute("Role"))) {
                    from.getPathBindings().set(navigation.get(j).getName(), to);
                }
            }
        }
    }

    /**
     * A data method from a function import (OData 2.0/3.0) or a function or action (4.0).
     */
    private DataMethod makeMethod(String name, String qualifiedName, XmlElement e, EntitySet entitySet) {
        DataMethod method = new DataMethod(name, qualifiedName);
        // Only an Action element counts as a non-function; FunctionImport and Function are both
        // functions.
        boolean isAction = e.getLocalName().equals("Action");
        method.setFunction(!isAction);
        method.setBound("true".equals(e.getAttribute("IsBound")));
        // The FunctionImport HttpMethod is read by local name (m:HttpMethod in OData 2.0); OData
        // 4.0 actions use POST and functions use GET.
        if (e.getLocalName().equals("FunctionImport")) {
            method.setHttpMethod(e.getAttributeLocal("HttpMethod"));
        } else {
            method.setHttpMethod(isAction ? "POST" : "GET");
        }
        for (XmlElement p : children(e, "Parameter")) {
            method.getParameters().add(new Parameter(p.getAttribute("Name"), resolveType(p.getAttribute("Type")), null));
        }
        String returnType = e.getAttribute("ReturnType");
        // A ReturnType child element (4.0) overrides the ReturnType attribute (2.0/3.0).
        XmlElement returnElement = child(e, "ReturnType");
        if (returnElement != null) {
            returnType = returnElement.getAttribute("Type");
        }
        if (returnType != null) {
            DataType type = resolveType(returnType);
            method.setReturnType(type);
            // A return type of Collection(self.Order) gives item type Order; when the import named
            // no entity set, the set is taken from the document's lookup sets under
            // "com.example.Svc.Order".
            DataType entityType = type.isEntityList() ? type.getItemType() : type;
            if (entitySet == null && entityType.isEntity()) {
                entitySet = document.getLookupSets().get(((EntityType) entityType).getQualifiedName());
            }
        }
        method.setEntitySet(entitySet);
        return method;
    }

    private void addAnnotations(StructureType type, XmlElement e) {
        for (XmlElement a : children(e, "Annotation")) {
            // Each annotation is stored under its Term.
            type.getAnnotations().set(a.getAttribute("Term"), new Annotation(a.getAttribute("Term"), annotationValue(a)));
        }
    }

    /**
     * The value of an annotation given as attribute (String="..." etc.) or child element
     * (<String>...</String>); an annotation without value is true.
     */
    private static DataValue annotationValue(XmlElement a) {
        // Kinds are tried in this order, the attribute before a child element, and the first with
        // text wins. Bool="false" gives false, and so does any Bool text other than "true". Int or
        // Decimal text that does not parse throws. EnumMember, Path, Date and DateTimeOffset are
        // kept as strings.
        String[] kinds = { "String", "Bool", "Int", "Decimal", "Float", "EnumMember", "Path", "Date", "DateTimeOffset" };
        for (String kind : kinds) {
            String text = a.getAttribute(kind);
            if (text == null && child(a, kind) != null) {
                text = child(a, kind).getText();
            }
            if (text != null) {
                switch (kind) {
                    case "Bool": return BooleanValue.of(text.equals("true"));
                    case "Int": return LongValue.of(Long.parseLong(text));
                    case "Decimal": return DecimalValue.of(new BigDecimal(text));
                    case "Float": return DoubleValue.parse(text);
                    default: return StringValue.of(text);
                }
            }
        }
        return BooleanValue.TRUE;
    }
}
