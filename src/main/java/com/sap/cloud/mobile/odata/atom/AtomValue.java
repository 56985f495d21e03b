/*
 * Converts between the Atom/XML form of OData payloads and the library's data values. Reading
 * starts at parseDocument, which picks parseFeed for entity lists and parseValue otherwise.
 * parseFeed calls toEntityValue for each entry, which reads links and properties and recurses
 * through readInline into nested feeds and entries, pushing and popping the expected entity set on
 * the context around each level. Writing builds XmlElement trees: entryDocument wraps
 * entryElement, which emits navigationLink and propertyElement children, while formatLink and
 * formatCall build link and action bodies. Namespaces switch on the context's version code between
 * the OData 4.0 forms and the older dataservices forms.
 */
package com.sap.cloud.mobile.odata.atom;

import com.sap.cloud.mobile.odata.BasicType;
import com.sap.cloud.mobile.odata.ComplexType;
import com.sap.cloud.mobile.odata.ComplexValue;
import com.sap.cloud.mobile.odata.ComplexValueList;
import com.sap.cloud.mobile.odata.DataContext;
import com.sap.cloud.mobile.odata.DataMethodCall;
import com.sap.cloud.mobile.odata.DataType;
import com.sap.cloud.mobile.odata.DataValue;
import com.sap.cloud.mobile.odata.DataValueList;
import com.sap.cloud.mobile.odata.DataVersion;
import com.sap.cloud.mobile.odata.EntitySet;
import com.sap.cloud.mobile.odata.EntityType;
import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.EntityValueList;
import com.sap.cloud.mobile.odata.ListBase;
import com.sap.cloud.mobile.odata.LocalDateTime;
import com.sap.cloud.mobile.odata.ParameterList;
import com.sap.cloud.mobile.odata.Property;
import com.sap.cloud.mobile.odata.PropertyList;
import com.sap.cloud.mobile.odata.QueryFormatter;
import com.sap.cloud.mobile.odata.StreamLink;
import com.sap.cloud.mobile.odata.StructureBase;
import com.sap.cloud.mobile.odata.StructureType;
import com.sap.cloud.mobile.odata.core.CastException;
import com.sap.cloud.mobile.odata.xml.XmlAttribute;
import com.sap.cloud.mobile.odata.xml.XmlDocument;
import com.sap.cloud.mobile.odata.xml.XmlElement;
import com.sap.cloud.mobile.odata.xml.XmlElementList;

/**
 * Reads and writes data values as Atom/XML payloads of OData: feeds and entries, property
 * values in the data and metadata namespaces, links.
 */
public abstract class AtomValue {
    /**
     * Default namespace put on a written entry; reading ignores namespaces and matches local names
     * only.
     */
    static final String ATOM = "http://www.w3.org/2005/Atom";
    private static final String RELATED = "/related/";

    /**
     * Version codes at or above ODATA_V4 choose the 4.0 namespaces; any lower code chooses the
     * older ones.
     */
    private static boolean isV4(DataContext context) {
        return context.getVersionCode() >= DataVersion.ODATA_V4;
    }

    private static String dataNamespace(DataContext context) {
        return isV4(context) ? "http://docs.oasis-open.org/odata/ns/data" : "http://schemas.microsoft.com/ado/2007/08/dataservices";
    }

    private static String relatedPrefix(DataContext context) {
        // Navigation link rels are this prefix plus the property name. In 4.0 the prefix is built
        // from the base odata namespace, otherwise from the data namespace, and in both cases
        // followed by "/related/".
        return (isV4(context) ? "http://docs.oasis-open.org/odata/ns" : dataNamespace(context)) + RELATED;
    }

    private static String metadataNamespace(DataContext context) {
        return isV4(context) ? "http://docs.oasis-open.org/odata/ns/metadata" : "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";
    }

    /**
     * Returns the first direct child whose local name matches, whatever its namespace; deeper
     * descendants are not searched.
     */
    private static XmlElement child(XmlElement parent, String localName) {
        XmlElementList children = parent.getChildElements();
        for (int i = 0, n = children.length(); i < n; i++) {
            if (children.get(i).getLocalName().equals(localName)) {
                return children.get(i);
            }
        }
        return null;
    }

    /**
     * Keeps the URL absolute when makeRelative returns null, so the result is null only for a null
     * input.
     */
    private static String relative(DataContext context, String url) {
        if (url == null) {
            return null;
        }
        String relative = context.makeRelative(url);
        return relative == null ? url : relative;
    }

    // Reading.

    /**
     * The value of a response document of the type: a feed (entity list, with next link and
     * count), an entry, or a property element (basic or complex value, or a list of them as
     * "element" children). A null element gives null.
     */
    public static DataValue parseDocument(XmlElement element, DataType type, DataContext context) {
        if (element == null) {
            return null;
        }
        // Checks for entity lists first, so that a feed root goes through parseFeed and keeps its
        // links and count.
        if (type.isEntityList()) {
            return parseFeed(element, type, context);
        }
        return parseValue(element, type, context);
    }

    /**
     * Builds the list from the feed's direct children. Each entry becomes an entity of the item
     * type, a link with rel "next" sets the next link, a link with the delta rel sets the delta
     * link, and count sets the total. Any other child is ignored.
     */
    static EntityValueList parseFeed(XmlElement feed, DataType type, DataContext context) {
        EntityValueList list = new EntityValueList().withType(type);
        XmlElementList children = feed.getChildElements();
        for (int i = 0, n = children.length(); i < n; i++) {
            XmlElement e = children.get(i);
            switch (e.getLocalName()) {
                case "entry":
                    list.add(toEntityValue(e, (EntityType) type.getItemType(), context));
                    break;
                case "link":
                    if ("next".equals(e.getAttribute("rel"))) {
                        list.setNextLink(e.getAttribute("href"));
                    } else if ("http://docs.oasis-open.org/odata/ns/delta".equals(e.getAttribute("rel"))) {
                        list.setDeltaLink(e.getAttribute("href"));
                    }
                    break;
                case "count":
                    // The count text is trimmed and then parsed with Long.parseLong, which throws
                    // NumberFormatException on text that is not a whole number.
                    list.setTotalCount(Long.parseLong(e.getText().trim()));
                    break;
                default:
                    break;
            }
        }
        return list;
    }

    private static DataValue parseValue(XmlElement element, DataType type, DataContext context) {
        // The null attribute is matched by local name, so any prefix works, and a null-marked
        // element gives null whatever the requested type.
        if ("true".equals(element.getAttributeLocal("null"))) {
            return null;
        }
        if (type.isEntity()) {
            return toEntityValue(element, (EntityType) type, context);
        }
        if (type.isList()) {
            XmlElementList items = element.getChildElements();
            // Complex item types get a ComplexValueList typed with the list type; every other item
            // type gets a DataValueList typed with the item type.
            ListBase list = type.isComplexList() ? new ComplexValueList().withType(type) : new DataValueList().withItemType(type.getItemType());
            for (int i = 0, n = items.length(); i < n; i++) {
                // Each child element is read as one item whatever its name, and a child marked
                // null adds a null item.
                DataValue item = parseValue(items.get(i), type.getItemType(), context);
                if (list instanceof ComplexValueList) {
                    ((ComplexValueList) list).add((ComplexValue) item);
                } else {
                    ((DataValueList) list).add(item);
                }
            }
            return list;
        }
        if (type.isComplex()) {
            // The element's own type attribute can name a more specific complex type; actualType
            // looks it up and falls back to the declared type.
            ComplexValue value = ComplexValue.ofType((ComplexType) actualType(element.getAttributeLocal("type"), (StructureType) type, context));
            readProperties(element, value, context);
            return value;
        }
        BasicType basic = (BasicType) type;
        String text = element.getText();
        // A local date-time value ending in "Z" loses only that last character before parsing.
        if (basic == BasicType.LOCAL_DATE_TIME && text.endsWith("Z")) {
            text = text.substring(0, text.length() - 1);
        }
        // Only string values keep their surrounding whitespace; every other basic type is trimmed
        // before parse.
        return basic.parse(basic == BasicType.STRING ? text : text.trim());
    }

    private static StructureType actualType(String name, StructureType type, DataContext context) {
        // Without a type name or without metadata, the declared type is used as it is.
        if (name == null || context.getMetadata() == null) {
            return type;
        }
        // A leading "#" is stripped, so "#NS.T" and "NS.T" find the same type. Entity types are
        // searched among entity types, complex types among complex types, and an unknown name
        // falls back to the declared type.
        name = name.startsWith("#") ? name.substring(1) : name;
        StructureType actual = type.isEntity() ? context.getMetadata().getEntityTypes().get(name) : context.getMetadata().getComplexTypes().get(name);
        return actual == null ? type : actual;
    }

    /**
     * Sets the properties whose elements (named as the properties) are children of the element.
     */
    private static void readProperties(XmlElement element, StructureBase value, DataContext context) {
        XmlElementList children = element.getChildElements();
        for (int i = 0, n = children.length(); i < n; i++) {
            // Children are matched to properties by local name, and unknown names are ignored.
            // Navigation and stream properties are skipped because toEntityValue sets them from
            // link elements.
            Property p = value.getStructureType().getPropertyMap().get(children.get(i).getLocalName());
            if (p != null && !p.isNavigation() && !p.isStream()) {
                value.setDataValue(p, parseValue(children.get(i), p.getType(), context));
            }
        }
    }

    /**
     * The entity of an Atom entry: properties (in content or, for media entities, in the entry),
     * inline navigation properties, ID, edit and self links, entity tag, media and stream links.
     * The entity is not new, and remembers its values as old.
     */
    public static EntityValue toEntityValue(XmlElement entry, EntityType type, DataContext context) {
        XmlElement category = child(entry, "category");
        // The category term may name a derived entity type, which then decides the properties,
        // links and media handling below.
        EntityType actual = (EntityType) actualType(category == null ? null : category.getAttribute("term"), type, context);
        EntityValue entity = EntityValue.ofType(actual);
        entity.setNew(false);
        // The set comes from the expected frame on the context. When that frame is undefined and
        // metadata exists, the set registered for the actual type's qualified name is used
        // instead.
        EntitySet set = context.topExpected().getEntitySet();
        if (set == EntitySet.undefined && context.getMetadata() != null) {
            set = context.getMetadata().getLookupSets().get(actual.getQualifiedName());
        }
        entity.setEntitySet(set);
        entity.setEntityTag(entry.getAttributeLocal("etag"));
        XmlElement id = child(entry, "id");
        entity.setEntityID(id == null ? null : id.getText().trim());
        XmlElement content = child(entry, "content");
        XmlElement properties = child(entry, "properties");
        // For a media type whose content has a src, the content describes the media stream, and
        // the properties come from a direct child of the entry. In every other case with content,
        // the properties are taken from inside content, replacing any direct properties child,
        // even if that gives null.
        if (content != null && content.getAttribute("src") != null && actual.isMedia()) {
            entity.getMediaStream().setReadLink(relative(context, content.getAttribute("src")));
            entity.getMediaStream().setMediaType(content.getAttribute("type"));
        } else if (content != null) {
            properties = child(content, "properties");
        }
        XmlElementList children = entry.getChildElements();
        for (int i = 0, n = children.length(); i < n; i++) {
            XmlElement link = children.get(i);
            String rel = link.getAttribute("rel");
            // Only link elements that carry a rel are considered; other children were handled
            // above or are ignored.
            if (!link.getLocalName().equals("link") || rel == null) {
                continue;
            }
            String href = relative(context, link.getAttribute("href"));
            if (rel.equals("edit")) {
                entity.setEditLink(href);
            } else if (rel.equals("self")) {
                entity.setReadLink(href);
            } else if (rel.equals("edit-media") && actual.isMedia()) {
                entity.getMediaStream().setEditLink(href);
                entity.getMediaStream().setEntityTag(link.getAttributeLocal("etag"));
            } else if (rel.contains("/edit-media/") || rel.contains("/mediaresource/")) {
                // Named-stream rels end in the property name, so the text after the last "/" picks
                // the property; for example, a rel ending in "/edit-media/Photo" selects Photo.
                Property p = actual.getPropertyMap().get(rel.substring(rel.lastIndexOf('/') + 1));
                if (p != null && p.isStream()) {
                    // Reuses a StreamLink already set on the property, so the edit-media and
                    // mediaresource links of one stream merge into one object whatever their
                    // order.
                    StreamLink stream = entity.getDataValue(p) instanceof StreamLink ? (StreamLink) entity.getDataValue(p) : new StreamLink(p);
                    if (rel.contains("/edit-media/")) {
                        stream.setEditLink(href);
                        stream.setEntityTag(link.getAttributeLocal("etag"));
                    } else {
                        stream.setReadLink(href);
                    }
                    stream.setMediaType(link.getAttribute("type"));
                    entity.setDataValue(p, stream);
                }
            } else if (rel.contains(RELATED)) {
                // The text after "/related/" names the navigation property whose inline content is
                // read.
                readInline(entity, link, rel.substring(rel.indexOf(RELATED) + RELATED.length()), context);
            }
        }
        if (properties != null) {
            readProperties(properties, entity, context);
        }
        // Runs last, after every link and property value is in place, so the remembered state
        // covers all of them.
        entity.rememberOld();
        return entity;
    }

    private static void readInline(EntityValue entity, XmlElement link, String name, DataContext context) {
        Property p = entity.getEntityType().getPropertyMap().get(name);
        XmlElement inline = child(link, "inline");
        // Links to unknown names or to properties that are not navigation, and links without
        // m:inline, leave the property unset.
        if (p == null || !p.isNavigation() || inline == null) {
            return;
        }
        EntityType targetType = p.isCollection() ? p.getItemEntityType() : p.getEntityType();
        // The target set is the path binding of the entity's set for this property, or else the
        // metadata set for the target type. If both miss, undefinedIfNull gives
        // EntitySet.undefined, which toEntityValue then tries to resolve again.
        EntitySet target = entity.getEntitySet().getPathBindings().get(name);
        if (target == null && context.getMetadata() != null) {
            target = context.getMetadata().getLookupSets().get(targetType.getQualifiedName());
        }
        // The pushed frame lets nested toEntityValue and parseFeed calls see the target set and
        // type, and the finally pops it even if parsing throws, which keeps the stack balanced for
        // the outer entry.
        context.pushExpected(EntitySet.undefinedIfNull(target), targetType);
        try {
            // An empty m:inline means no related entities: an empty list for a collection, and
            // null for a single-valued property.
            XmlElement value = inline.getChildElements().length() == 0 ? null : inline.getChildElements().get(0);
            if (p.isCollection()) {
                entity.setDataValue(p, value == null ? new EntityValueList().withType(p.getType()) : parseFeed(value, p.getType(), context));
            } else {
                entity.setDataValue(p, value == null ? null : toEntityValue(value, targetType, context));
            }
        } finally {
            context.popExpected();
        }
    }

    // Writing.

    /**
     * The Atom entry document of a create or update request (bind option 2: only changed
     * non-key properties). Navigation properties refer to existing entities by link, new ones
     * are written inline (deep insert).
     */
    public static String entryDocument(EntityValue entity, DataContext context) {
        XmlDocument document = new XmlDocument();
        XmlElement entry = entryElement(entity, context);
        entry.addAttribute(XmlAttribute.withName("xmlns").andValue(ATOM));
        entry.addAttribute(XmlAttribute.withName("xmlns:m").andValue(metadataNamespace(context)));
        entry.addAttribute(XmlAttribute.withName("xmlns:d").andValue(dataNamespace(context)));
        document.setRootElement(entry);
        return document.toString();
    }

    private static XmlElement entryElement(EntityValue entity, DataContext context) {
        // Bit value 2 of the bind options turns on changed-only writing.
        boolean changedOnly = (context.getBindOptions() & 2) != 0;
        EntityType type = entity.getEntityType();
        XmlElement entry = new XmlElement("entry");
        XmlElement category = new XmlElement("category");
        category.addAttribute(XmlAttribute.withName("term").andValue(type.getQualifiedName()));
        category.addAttribute(XmlAttribute.withName("scheme").andValue(isV4(context) ? "http://docs.oasis-open.org/odata/ns/scheme"
            : "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme"));
        entry.addChild(category);
        XmlElement properties = new XmlElement("m:properties");
        PropertyList list = type.getPropertyList();
        for (int i = 0, n = list.length(); i < n; i++) {
            Property p = list.get(i);
            // Unset and stream properties are always skipped. With changedOnly, keys and unchanged
            // properties are also skipped, except that navigation properties are still written
            // whenever the entity has changed bindings. For example, an unchanged non-key scalar
            // is dropped, while an unchanged navigation property is kept if bindings changed.
            if (!entity.hasDataValue(p) || p.isStream() || (changedOnly && (p.isKey() || !entity.isChanged(p)) && !(p.isNavigation() && entity.hasChangedBindings()))) {
                continue;
            }
            if (p.isNavigation()) {
                // Null navigation values are left out entirely, whereas null data properties
                // become elements marked m:null.
                if (entity.getDataValue(p) != null) {
                    entry.addChild(navigationLink(p, entity.getDataValue(p), context));
                }
            } else {
                properties.addChild(propertyElement("d:" + p.getName(), entity.getDataValue(p), context));
            }
        }
        // Media types carry m:properties directly in the entry, matching how toEntityValue reads
        // them; all other types wrap the properties in a content element of type application/xml.
        if (type.isMedia()) {
            entry.addChild(properties);
        } else {
            XmlElement content = new XmlElement("content");
            content.addAttribute(XmlAttribute.withName("type").andValue("application/xml"));
            content.addChild(properties);
            entry.addChild(content);
        }
        return entry;
    }

    private static XmlElement navigationLink(Property p, DataValue value, DataContext context) {
        XmlElement link = new XmlElement("link");
        link.addAttribute(XmlAttribute.withName("rel").andValue(relatedPrefix(context) + p.getName()));
        link.addAttribute(XmlAttribute.withName("type").andValue(p.isCollection() ? "application/atom+xml;type=feed" : "application/atom+xml;type=entry"));
        link.addAttribute(XmlAttribute.withName("title").andValue(p.getName()));
        // targets is null for a single-valued navigation property, and the loop then runs once
        // with the value itself.
        EntityValueList targets = value instanceof EntityValueList ? (EntityValueList) value : null;
        XmlElement inline = new XmlElement("m:inline");
        XmlElement feed = new XmlElement("feed");
        for (int j = 0, m = targets == null ? 1 : targets.length(); j < m; j++) {
            EntityValue target = targets == null ? (EntityValue) value : targets.get(j);
            // New entities that are not bindings are written inline as nested entries. Existing
            // ones become references: for a single value, the canonical URL goes into the link's
            // href; for a collection, each target gets its own child link.
            if (target.isNew() && !target.isBinding()) {
                if (targets == null) {
                    inline.addChild(entryElement(target, context));
                } else {
                    feed.addChild(entryElement(target, context));
                }
            } else if (targets == null) {
                link.addAttribute(XmlAttribute.withName("href").andValue(QueryFormatter.formatCanonicalURL(target, context)));
            } else {
                XmlElement reference = new XmlElement("link");
                reference.addAttribute(XmlAttribute.withName("rel").andValue(relatedPrefix(context) + p.getName()));
                reference.addAttribute(XmlAttribute.withName("href").andValue(QueryFormatter.formatCanonicalURL(target, context)));
                link.addChild(reference);
            }
        }
        // The feed is attached only if it holds some new entity, and m:inline only if it is not
        // empty, so a link with only references carries no m:inline.
        if (feed.getChildElements().length() != 0) {
            inline.addChild(feed);
        }
        if (inline.getChildElements().length() != 0) {
            link.addChild(inline);
        }
        return link;
    }

    /**
     * The element of a value: text for basic values, child elements for complex values, and
     * "d:element" children for lists; a null value is marked m:null="true".
     */
    private static XmlElement propertyElement(String name, DataValue value, DataContext context) {
        XmlElement element = new XmlElement(name);
        if (value == null) {
            element.addAttribute(XmlAttribute.withName("m:null").andValue("true"));
        } else if (value instanceof ComplexValue) {
            // Writes m:type with the complex value's qualified name, then one child for each
            // property that has a value, in property-list order, recursing for nested values.
            StructureBase complex = (StructureBase) value;
            element.addAttribute(XmlAttribute.withName("m:type").andValue(complex.getStructureType().getQualifiedName()));
            PropertyList properties = complex.getStructureType().getPropertyList();
            for (int i = 0, n = properties.length(); i < n; i++) {
                if (complex.hasDataValue(properties.get(i))) {
                    element.addChild(propertyElement("d:" + properties.get(i).getName(), complex.getDataValue(properties.get(i)), context));
                }
            }
        } else if (value instanceof ListBase) {
            ListBase list = (ListBase) value;
            for (int i = 0, n = list.length(); i < n; i++) {
                // Each list item becomes a d:element child written recursively, so lists of
                // complex values nest their properties.
                element.addChild(propertyElement("d:element", (DataValue) list.getUntypedList().get(i), context));
            }
        } else if (value instanceof EntityValue) {
            // Entities cannot be written as property values and make the call throw CastException.
            throw CastException.cannotCast(value, "basic or complex value");
        } else {
            String text = value.toString();
            // Empty text leaves the element without a text child.
            if (text.length() != 0) {
                element.addChild(text);
            }
        }
        return element;
    }

    /**
     * The body of a link request: &lt;uri&gt; with the (absolute when the service root is known)
     * URL of the target (4.0: &lt;m:ref id="..."/&gt;).
     */
    public static String formatLink(EntityValue target, DataContext context) {
        String url = QueryFormatter.formatCanonicalURL(target, context);
        // The service root is prefixed only when it is known and the formatted URL does not begin
        // with "$".
        if (context.getServiceRoot() != null && !url.startsWith("$")) {
            url = context.getServiceRoot() + url;
        }
        XmlElement element;
        if (isV4(context)) {
            element = new XmlElement("m:ref");
            element.addAttribute(XmlAttribute.withName("xmlns:m").andValue(metadataNamespace(context)));
            element.addAttribute(XmlAttribute.withName("id").andValue(url));
        } else {
            element = new XmlElement("uri");
            element.addAttribute(XmlAttribute.withName("xmlns").andValue(dataNamespace(context)));
            element.addChild(url);
        }
        return element.toString();
    }

    /**
     * The body of an action call: &lt;m:parameters&gt; with a data element per parameter; ""
     * when there are no parameters.
     */
    public static String formatCall(DataMethodCall call, DataContext context) {
        ParameterList parameters = call.getParameters();
        // With no parameters the body is the empty string rather than an empty parameters element.
        if (parameters.length() == 0) {
            return "";
        }
        XmlElement element = new XmlElement("m:parameters");
        element.addAttribute(XmlAttribute.withName("xmlns:m").andValue(metadataNamespace(context)));
        element.addAttribute(XmlAttribute.withName("xmlns:d").andValue(dataNamespace(context)));
        for (int i = 0, n = parameters.length(); i < n; i++) {
            element.addChild(propertyElement("d:" + parameters.get(i).getName(), parameters.get(i).getValue(), context));
        }
        return element.toString();
    }
}
