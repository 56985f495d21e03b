package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.csdl.CsdlDocument;

/**
 * Works out the URLs of an entity's streams from the entity's URL.
 */
public abstract class PathResolver {
    /**
     * Sets the value path (relative to the service root) of the entity's media resource
     * ("&lt;entity URL&gt;/$value") and of each stream property ("&lt;entity URL&gt;/&lt;name&gt;"),
     * creating the stream property values the entity does not have. An entity without key (and
     * without batch placeholder) gets none.
     */
    public static void resolvePaths(CsdlDocument metadata, DataContext context, EntityValue entity) {
        metadata.resolveEntity(entity);
        if (!entity.hasKey() && entity.get_canon() == null && !entity.getEntitySet().isSingleton()) {
            return;
        }
        String url = entity.getEditLink() != null ? context.makeRelative(entity.getEditLink()) : null;
        if (url == null) {
            url = QueryFormatter.formatCanonicalURL(entity, context);
        }
        EntityType type = entity.getEntityType();
        if (type.isMedia()) {
            entity.getMediaStream().setValuePath(CharBuffer.join2(url, "/$value"));
        }
        PropertyList streams = type.getStreamProperties();
        for (int i = 0, n = streams.length(); i < n; i++) {
            Property property = streams.get(i);
            StreamLink link = (StreamLink) entity.getDataValue(property);
            if (link == null) {
                link = new StreamLink(property);
                entity.setDataValue(property, link);
            }
            link.setValuePath(CharBuffer.join3(url, "/", property.getName()));
        }
    }
}
