/*
 * Hands out the entities of an Atom delta feed, one per readNext call. The first call reads the
 * whole stream and parses the feed into entities through AtomValue.parseFeed. It also records the
 * next and delta links and keeps the feed's child elements. Later calls walk those children with
 * one cursor, and a second counter maps each "entry" element to its parsed entity, while
 * "deleted-entry" elements become entities flagged as deleted.
 */
package com.sap.cloud.mobile.odata.atom;

import com.sap.cloud.mobile.odata.CharStream;
import com.sap.cloud.mobile.odata.DataContext;
import com.sap.cloud.mobile.odata.DataType;
import com.sap.cloud.mobile.odata.DeltaStream;
import com.sap.cloud.mobile.odata.EntityType;
import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.EntityValueList;
import com.sap.cloud.mobile.odata.QueryParser;
import com.sap.cloud.mobile.odata.xml.XmlDocument;
import com.sap.cloud.mobile.odata.xml.XmlElement;
import com.sap.cloud.mobile.odata.xml.XmlElementList;

/**
 * Reads the entities of an Atom feed response one at a time; the feed is read when the first
 * entity is asked for. Deleted entries (a "deleted-entry" with the entity's ID as "ref") come
 * as deleted entities with their key.
 */
public class AtomDeltaStream extends DeltaStream {
    private final CharStream stream;
    private final DataContext context;
    /**
     * Stays null until the first readNext, which is how that call knows the feed still has to be
     * parsed.
     */
    private XmlElementList entries;
    private EntityValueList entities;
    /**
     * Position among the feed's child elements, counting every child, including links, count and
     * other elements that are skipped.
     */
    private int next = 0;
    /**
     * Index into entities, which holds only the parsed entries in order, so it advances only on
     * "entry" elements.
     */
    private int entryIndex = 0;

    private AtomDeltaStream(CharStream stream, DataContext context) {
        this.stream = stream;
        this.context = context;
    }

    public static AtomDeltaStream fromStream(CharStream stream, DataContext context) {
        return new AtomDeltaStream(stream, context);
    }

    public void close() {
        // The finally block runs super.close even when closing the stream throws.
        try {
            stream.close();
        } finally {
            super.close();
        }
    }

    protected EntityValue readNext() {
        // The expected type on the context decides the type of every entry and of deleted entries
        // whose URL cannot be parsed.
        EntityType type = (EntityType) context.topExpected().getType();
        if (entries == null) {
            XmlElement feed = XmlDocument.parse(stream.readAndClose()).getRootElement();
            entities = AtomValue.parseFeed(feed, DataType.listOf(type), context);
            setNextLink(entities.getNextLink());
            setDeltaLink(entities.getDeltaLink());
            entries = feed.getChildElements();
        }
        // Skips elements that are neither entries nor deleted entries with a ref; once the
        // children are used up it returns null, and does so on every later call.
        while (next < entries.length()) {
            XmlElement e = entries.get(next++);
            if (e.getLocalName().equals("entry")) {
                return entities.get(entryIndex++);
            }
            if (e.getLocalName().equals("deleted-entry") && e.getAttribute("ref") != null) {
                String ref = e.getAttribute("ref");
                // The ref is made relative to the service when possible so parseCanonicalURL can
                // resolve the set and key; otherwise the ref is passed as it is.
                String relative = context.makeRelative(ref);
                EntityValue deleted = QueryParser.parseCanonicalURL(relative == null ? ref : relative, context);
                if (deleted == null) {
                    // If the URL yields no entity, an empty entity of the expected type is
                    // returned, still carrying the ID and the deleted flag.
                    deleted = EntityValue.ofType(type);
                }
                deleted.setNew(false);
                deleted.setEntityID(ref);
                deleted.setDeleted(true);
                return deleted;
            }
        }
        return null;
    }
}
