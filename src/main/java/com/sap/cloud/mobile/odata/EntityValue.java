package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.UsageException;

import java.util.Objects;

/**
 * An entity: property values, the links and entity tag the service gave it, and its change
 * state (system flags, see SystemFlags).
 */
public class EntityValue extends StructureBase {
    private EntitySet entitySet_ = EntitySet.undefined;
    private String editLink_;
    private String readLink_;
    private String entityID_;
    private String entityTag_;
    private StreamLink mediaStream_;
    private int systemFlags_ = 0;
    private EntityValue oldEntity_;
    private EntityValue parentEntity_;
    private Property parentProperty_;
    private String canon_;
    private String valuePath_;

    protected EntityValue(EntityType type) {
        super(type);
    }

    /**
     * For proxy classes; this model always remembers old values (rememberOld), whatever
     * tracksChanges says.
     */
    protected EntityValue(boolean tracksChanges, EntityType type) {
        this(type);
    }

    /**
     * A new entity of the type (flagged as new, i.e. not yet created in the service), made by
     * the type's registered factory when it has one.
     */
    public static EntityValue ofType(EntityType type) {
        EntityValue entity = type.getObjectFactory() != null ? (EntityValue) type.getObjectFactory().create() : new EntityValue(type);
        entity.setNew(true);
        return entity;
    }

    /**
     * True when b has the same values for a's key properties.
     */
    public static boolean equalKeys(EntityValue a, EntityValue b) {
        PropertyList keys = a.getEntityType().getKeyProperties();
        for (int i = 0, n = keys.length(); i < n; i++) {
            if (!equalValues(a.getDataValue(keys.get(i)), b.getDataValue(keys.get(i)))) {
                return false;
            }
        }
        return true;
    }

    static boolean equalValues(DataValue a, DataValue b) {
        if (a instanceof GuidValue && b instanceof GuidValue) {
            return GuidValue.equal((GuidValue) a, (GuidValue) b);
        }
        if (a instanceof EntityValue && b instanceof EntityValue) {
            return a == b || (((EntityValue) a).hasKey() && ((EntityValue) b).hasKey() && equalKeys((EntityValue) a, (EntityValue) b));
        }
        return Objects.equals(a, b);
    }

    /**
     * A copy with the same values (shared, not copied), links, tag, flags and parent; the old
     * entity is not copied.
     */
    public EntityValue copyEntity() {
        EntityValue copy = new EntityValue(getEntityType());
        copyValuesTo(copy);
        copy.entitySet_ = entitySet_;
        copy.editLink_ = editLink_;
        copy.readLink_ = readLink_;
        copy.valuePath_ = valuePath_;
        copy.entityID_ = entityID_;
        copy.entityTag_ = entityTag_;
        copy.systemFlags_ = systemFlags_;
        copy.parentEntity_ = parentEntity_;
        copy.parentProperty_ = parentProperty_;
        if (mediaStream_ != null) {
            copy.mediaStream_ = mediaStream_.copy();
        }
        return copy;
    }

    /**
     * Sets this entity's key property values to those of the other entity.
     */
    public void copyKey(EntityValue from) {
        PropertyList keys = getEntityType().getKeyProperties();
        for (int i = 0, n = keys.length(); i < n; i++) {
            setDataValue(keys.get(i), from.getDataValue(keys.get(i)));
        }
    }

    public String getEditLink() {
        return editLink_;
    }

    /**
     * The key property values; a key property without a value throws UsageException.
     */
    public EntityKey getEntityKey() {
        if (!hasKey()) {
            throw UsageException.withMessage("Entity of type '" + getEntityType().getQualifiedName() + "' has no key value.");
        }
        EntityKey key = new EntityKey();
        PropertyList keys = getEntityType().getKeyProperties();
        for (int i = 0, n = keys.length(); i < n; i++) {
            key.with(keys.get(i).getName(), getDataValue(keys.get(i)));
        }
        return key;
    }

    /**
     * The entity's ID (a URI), when the service gave one.
     */
    public String getEntityID() {
        return entityID_;
    }

    /**
     * The entity set, EntitySet.undefined until it is known.
     */
    public EntitySet getEntitySet() {
        return entitySet_;
    }

    public String getEntityTag() {
        return entityTag_;
    }

    public EntityType getEntityType() {
        return (EntityType) getStructureType();
    }

    /**
     * The media resource of a media entity.
     */
    public StreamLink getMediaStream() {
        if (mediaStream_ == null) {
            mediaStream_ = new StreamLink(getEntityType().getMediaProperty());
        }
        return mediaStream_;
    }

    /**
     * The values as they were at the last rememberOld, or null.
     */
    public EntityValue getOldEntity() {
        return oldEntity_;
    }

    /**
     * For an entity to be created through a navigation property of another one: that entity.
     */
    public EntityValue getParentEntity() {
        return parentEntity_;
    }

    public Property getParentProperty() {
        return parentProperty_;
    }

    public String getReadLink() {
        return readLink_;
    }

    public int getSystemFlags() {
        return systemFlags_;
    }

    String get_canon() {
        return canon_;
    }

    public boolean hasChangedBindings() {
        return (systemFlags_ & SystemFlags.HAS_CHANGED_BINDINGS) != 0;
    }

    /**
     * True when a structural property value differs from the remembered old one (every set
     * structural property counts when nothing was remembered), when a navigation property refers
     * to other entities than before, or when bindings were changed.
     */
    public boolean hasChangedPropertiesForUpdate() {
        if (hasChangedBindings()) {
            return true;
        }
        PropertyList properties = getEntityType().getPropertyList();
        for (int i = 0, n = properties.length(); i < n; i++) {
            if (isChanged(properties.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the property has a value that the old entity does not have (stream properties
     * never count).
     */
    public boolean isChanged(Property property) {
        if (!hasDataValue(property) || property.isStream()) {
            return false;
        }
        if (oldEntity_ == null || !oldEntity_.hasDataValue(property)) {
            return true;
        }
        DataValue value = getDataValue(property);
        DataValue old = oldEntity_.getDataValue(property);
        if (value instanceof EntityValueList && old instanceof EntityValueList) {
            EntityValueList list = (EntityValueList) value;
            EntityValueList oldList = (EntityValueList) old;
            if (list.length() != oldList.length()) {
                return true;
            }
            for (int i = 0, n = list.length(); i < n; i++) {
                if (!equalValues(list.get(i), oldList.get(i))) {
                    return true;
                }
            }
            return false;
        }
        return !equalValues(value, old);
    }

    /**
     * True when every key property has a non-null value.
     */
    public boolean hasKey() {
        PropertyList keys = getEntityType().getKeyProperties();
        for (int i = 0, n = keys.length(); i < n; i++) {
            if (getDataValue(keys.get(i)) == null) {
                return false;
            }
        }
        return keys.length() != 0;
    }

    /**
     * True for an entity that only refers to an existing one (to bind it to a navigation
     * property).
     */
    public boolean isBinding() {
        return (systemFlags_ & SystemFlags.IS_BINDING) != 0;
    }

    /**
     * True for an instance of a proxy class (a subclass for one entity type).
     */
    public boolean isProxy() {
        return false;
    }

    /**
     * True for an entity that only stands for an existing one (by its key).
     */
    public boolean isReference() {
        return (systemFlags_ & SystemFlags.IS_REFERENCE) != 0;
    }

    /**
     * True for a new entity's property that has a value, or a changed one (see isChanged).
     */
    public boolean isNewOrChanged(Property property) {
        return isNew() ? hasDataValue(property) : isChanged(property);
    }

    public boolean isCreated() {
        return (systemFlags_ & SystemFlags.IS_CREATED) != 0;
    }

    public boolean isDeleted() {
        return (systemFlags_ & SystemFlags.IS_DELETED) != 0;
    }

    public boolean isNew() {
        return (systemFlags_ & SystemFlags.IS_NEW) != 0;
    }

    public boolean isUpdated() {
        return (systemFlags_ & SystemFlags.IS_UPDATED) != 0;
    }

    /**
     * Remembers a copy of the current values as the old entity, against which changes are found.
     */
    public void rememberOld() {
        oldEntity_ = copyEntity();
    }

    private void setFlag(int flag, boolean value) {
        systemFlags_ = value ? (systemFlags_ | flag) : (systemFlags_ & ~flag);
    }

    public void setBinding(boolean value) {
        setFlag(SystemFlags.IS_BINDING, value);
    }

    public void setChangedBindings(boolean value) {
        setFlag(SystemFlags.HAS_CHANGED_BINDINGS, value);
    }

    public void setCreated(boolean value) {
        setFlag(SystemFlags.IS_CREATED, value);
    }

    public void setDeleted(boolean value) {
        setFlag(SystemFlags.IS_DELETED, value);
    }

    public void setEditLink(String value) {
        editLink_ = value;
    }

    public void setEntityID(String value) {
        entityID_ = value;
    }

    public void setEntitySet(EntitySet value) {
        entitySet_ = EntitySet.undefinedIfNull(value);
    }

    public void setEntityTag(String value) {
        entityTag_ = value;
    }

    public void setInErrorState(boolean value) {
        setFlag(SystemFlags.IN_ERROR_STATE, value);
    }

    public void setLocal(boolean value) {
        setFlag(SystemFlags.IS_LOCAL, value);
    }

    public void setLocalRelatives(boolean value) {
        setFlag(SystemFlags.HAS_LOCAL_RELATIVES_HASVALUE, true);
        setFlag(SystemFlags.HAS_LOCAL_RELATIVES, value);
    }

    public void setNew(boolean value) {
        setFlag(SystemFlags.IS_NEW, value);
    }

    public void setParentEntity(EntityValue value) {
        parentEntity_ = value;
    }

    public void setParentProperty(Property value) {
        parentProperty_ = value;
    }

    public void setPendingChanges(boolean value) {
        setFlag(SystemFlags.HAS_PENDING_CHANGES, value);
    }

    public void setReadLink(String value) {
        readLink_ = value;
    }

    public void setRelativesWithPendingChanges(boolean value) {
        setFlag(SystemFlags.HAS_RELATIVES_WITH_PENDING_CHANGES_HASVALUE, true);
        setFlag(SystemFlags.HAS_RELATIVES_WITH_PENDING_CHANGES, value);
    }

    public void setSystemFlags(int value) {
        systemFlags_ = value;
    }

    /**
     * The path the entity was read from (relative to the service root).
     */
    public String getValuePath() {
        return valuePath_;
    }

    public void setValuePath(String value) {
        valuePath_ = value;
    }

    public void setUpdated(boolean value) {
        setFlag(SystemFlags.IS_UPDATED, value);
    }

    /**
     * Sets (or with null clears) the placeholder ("$1", "$2", ...) that stands for this entity's
     * URL inside a batch change set, where it has no key yet.
     */
    public void set_canon(String value) {
        canon_ = value;
    }
}
