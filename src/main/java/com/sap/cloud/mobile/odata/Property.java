package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CastException;
import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.UndefinedException;

/**
 * A property of a structure type: structural (basic, complex or a collection of them),
 * navigation (entity or entity list) or stream. Properties are compared by identity.
 */
public class Property {
    private final String name_;
    private final String qualifiedName_;
    private DataType type_ = DataType.unknown;
    private boolean isKey_ = false;
    private boolean isNullable_ = true;
    private int id_ = -1;

    public Property(String name, String qualifiedName) {
        name_ = name;
        qualifiedName_ = qualifiedName;
    }

    /**
     * The value of a basic collection property (empty when it has none).
     */
    public DataValueList getBasicList(StructureBase owner) {
        DataValue value = owner.getDataValue(this);
        return value == null ? new DataValueList() : (DataValueList) value;
    }

    public DataType getDataType() {
        return type_;
    }

    /**
     * The position of the property in its structure type's property list (see
     * StructureType.getPropertyList), or -1 for one of no type.
     */
    public int getId() {
        return id_;
    }

    /**
     * The int value of the property; an absent, null or non-int value throws CastException.
     */
    public int getInt(StructureBase owner) {
        return IntValue.unwrap(owner.getDataValue(this));
    }

    /**
     * The value of the property, which must be set and not null (UndefinedException).
     */
    public DataValue getValue(StructureBase owner) {
        DataValue value = owner.getDataValue(this);
        if (value == null) {
            throw UndefinedException.withMessage(CharBuffer.join3("Property '", qualifiedName_, "' has no value."));
        }
        return value;
    }

    /**
     * The value of a single-valued navigation property, which must be a non-null entity.
     */
    public EntityValue getEntity(EntityValue owner) {
        EntityValue entity = getNullableEntity(owner);
        if (entity == null) {
            throw UndefinedException.withMessage(CharBuffer.join3("Navigation property '", qualifiedName_, "' has no entity."));
        }
        return entity;
    }

    /**
     * The value of a collection-valued navigation property; empty when there is none.
     */
    public EntityValueList getEntityList(StructureBase owner) {
        DataValue value = owner.getDataValue(this);
        if (value == null) {
            return new EntityValueList().withType(type_);
        }
        if (!(value instanceof EntityValueList)) {
            throw CastException.cannotCast(value, "EntityValueList");
        }
        return (EntityValueList) value;
    }

    /**
     * The target type of a single-valued navigation property.
     */
    public EntityType getEntityType() {
        if (!(type_ instanceof EntityType)) {
            throw CastException.cannotCast(type_, "EntityType");
        }
        return (EntityType) type_;
    }

    /**
     * The item type of a collection-valued navigation property.
     */
    public EntityType getItemEntityType() {
        if (!(type_.getItemType() instanceof EntityType)) {
            throw CastException.cannotCast(type_.getItemType(), "EntityType");
        }
        return (EntityType) type_.getItemType();
    }

    public String getName() {
        return name_;
    }

    /**
     * The value of a single-valued navigation property, or null.
     */
    public EntityValue getNullableEntity(StructureBase owner) {
        DataValue value = owner.getDataValue(this);
        if (value != null && !(value instanceof EntityValue)) {
            throw CastException.cannotCast(value, "EntityValue");
        }
        return (EntityValue) value;
    }

    /**
     * The owner type's qualified name, "/" and the property name.
     */
    public String getQualifiedName() {
        return qualifiedName_;
    }

    public DataType getType() {
        return type_;
    }

    public boolean isCollection() {
        return type_.isList();
    }

    public boolean isKey() {
        return isKey_;
    }

    public boolean isNavigation() {
        return type_.isEntity() || type_.isEntityList();
    }

    public boolean isNullable() {
        return isNullable_;
    }

    public boolean isStream() {
        return type_ == BasicType.STREAM;
    }

    public void setEntity(EntityValue owner, EntityValue entity) {
        owner.setDataValue(this, entity);
    }

    public void setEntityList(EntityValue owner, EntityValueList list) {
        owner.setDataValue(this, list);
    }

    public void setId(int value) {
        id_ = value;
    }

    public void setKey(boolean value) {
        isKey_ = value;
    }

    public void setNullable(boolean value) {
        isNullable_ = value;
    }

    public void setType(DataType value) {
        type_ = value;
    }

    public String toString() {
        return qualifiedName_;
    }
}
