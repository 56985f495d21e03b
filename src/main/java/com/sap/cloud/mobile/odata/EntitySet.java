package com.sap.cloud.mobile.odata;

/**
 * An entity set or singleton of the metadata's entity container.
 */
public class EntitySet {
    public static final EntitySet undefined = new EntitySet("undefined", "undefined", EntityType.undefined);

    private final String name_;
    private final String qualifiedName_;
    private final EntityType entityType_;
    private final EntitySetMap pathBindings_ = new EntitySetMap();
    private final EntitySetMetrics metrics_;
    private boolean isSingleton_ = false;
    private boolean canBeRemoved_ = false;

    /**
     * @param qualifiedName the container's qualified name, "/" and the set's name.
     */
    public EntitySet(String name, String qualifiedName, EntityType entityType) {
        name_ = name;
        qualifiedName_ = qualifiedName;
        entityType_ = entityType;
        metrics_ = new EntitySetMetrics(qualifiedName);
    }

    public static EntitySet undefinedIfNull(EntitySet set) {
        return set == null ? undefined : set;
    }

    public EntityType getEntityType() {
        return entityType_;
    }

    public EntitySetMetrics getMetrics() {
        return metrics_;
    }

    /**
     * The set's name within its container (as getName).
     */
    public String getLocalName() {
        return name_;
    }

    public String getName() {
        return name_;
    }

    /**
     * The target sets of the navigation properties (by navigation path, e.g. "Orders").
     */
    public EntitySetMap getPathBindings() {
        return pathBindings_;
    }

    public String getQualifiedName() {
        return qualifiedName_;
    }

    /**
     * The path of the set relative to the service root.
     */
    public String getResourcePath() {
        return name_;
    }

    public boolean isSingleton() {
        return isSingleton_;
    }

    /**
     * True for a set that was added to a document (not parsed from it) and goes again when the
     * document is refreshed.
     */
    public boolean getCanBeRemoved() {
        return canBeRemoved_;
    }

    public void setCanBeRemoved(boolean value) {
        canBeRemoved_ = value;
    }

    public void setSingleton(boolean value) {
        isSingleton_ = value;
    }

    public String toString() {
        return qualifiedName_;
    }
}
