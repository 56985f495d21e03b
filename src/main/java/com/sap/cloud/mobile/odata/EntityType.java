package com.sap.cloud.mobile.odata;

/**
 * An entity type of the metadata.
 */
public class EntityType extends StructureType {
    public static final EntityType undefined = new EntityType();

    static {
        undefined.setLocalName("undefined");
        undefined.setQualifiedName("undefined");
    }

    private PropertyList keyProperties_ = new PropertyList();
    private EntityType baseType_;
    private boolean isMedia_ = false;
    private Property mediaProperty_;

    public EntityType() {
        initLists(this);
    }

    static void initLists(StructureType type) {
        type.setPropertyList(new PropertyList());
        type.setPropertyMap(new PropertyMap());
        type.setStructuralProperties(new PropertyList());
        type.setNavigationProperties(new PropertyList());
        type.setStreamProperties(new PropertyList());
        type.setComplexProperties(new PropertyList());
        type.setCollectionProperties(new PropertyList());
    }

    /**
     * The type this one derives from, or null.
     */
    public EntityType getBaseType() {
        return baseType_;
    }

    public int getCode() {
        return ENTITY;
    }

    public PropertyList getKeyProperties() {
        return keyProperties_;
    }

    /**
     * The property that stands for the media resource of a media entity type (null otherwise).
     */
    public Property getMediaProperty() {
        return mediaProperty_;
    }

    /**
     * True when entities of this type are media entities (they have a media resource).
     */
    public boolean isMedia() {
        return isMedia_;
    }

    /**
     * Entities of this type are made by the factory (see EntityValue.ofType).
     */
    public void registerFactory(com.sap.cloud.mobile.odata.core.ObjectFactory factory) {
        setObjectFactory(factory);
    }

    public void setBaseType(EntityType value) {
        baseType_ = value;
    }

    public void setKeyProperties(PropertyList value) {
        keyProperties_ = value;
    }

    /**
     * Makes this a media entity type, with a media property "MediaStream" of type stream.
     */
    public void setMedia(boolean value) {
        isMedia_ = value;
        if (value && mediaProperty_ == null) {
            mediaProperty_ = new Property("MediaStream", getQualifiedName() + "/MediaStream");
            mediaProperty_.setType(BasicType.STREAM);
        }
    }
}
