package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.CheckProperty;
import com.sap.cloud.mobile.odata.core.ObjectFactory;
import com.sap.cloud.mobile.odata.core.UndefinedException;

/**
 * A generic EDM structured type (entity or complex)
 */
public abstract class StructureType extends DataType {

  
  /**
   * Get a single annotation from this structure type by its qualified name
   * @param name
   * @return
   * @throws UndefinedException
   */
  public Annotation getAnnotation(String name) throws UndefinedException {
    // Goes through getAnnotations, so a lookup works even when no annotation was ever added; a
    // missing name ends in UndefinedException, as declared.
    return getAnnotations().getRequiredForCaller(name, this);
  }

  /**
   * Get all annotations for this structured type as a list
   * @return
   */
  public AnnotationList getAnnotationList() {
    // The list comes from the same lazily created map, so it is empty rather than null when
    // nothing was added.
    return getAnnotations().values();
  }

  /**
   * Get all annotations for this structured type as a map indexed by term name
   * @return
   */
  public AnnotationMap getAnnotationMap() {
    return getAnnotations();
  }

  /**
   * Get all structured type annotations as a map by qualified name
   * @return
   */
  public AnnotationMap getAnnotations() {
    // Created on first use and stored, so this never returns null and annotations added to the
    // returned map stay with this type; the field is read once into a local.
    AnnotationMap annotations = _annotations;
    if (annotations == null) {
      annotations = new AnnotationMap();
      _annotations = annotations;
    }
    return annotations;
  }

  /**
   * Return true if this is a temporary (inferred) type definition that will be removed when linked
   * else false.
   * @return
   */
  public boolean getCanBeRemoved() {
    return canBeRemoved_;
  }

  /**
   * Returns a list of all of the collection types defined in this type
   * @return
   */
  public PropertyList getCollectionProperties() {
    // Checked through CheckProperty.isDefined under its field name, as are the other property
    // lists except the extension list.
    return (PropertyList)CheckProperty.isDefined(this, "collectionProperties", collectionProperties_);
  }

  /**
   * Returns a list of all of the complex types defined in this type
   * @return
   */
  public PropertyList getComplexProperties() {
    return (PropertyList)CheckProperty.isDefined(this, "complexProperties", complexProperties_);
  }

  /**
   * Returns the list of extension properties of this type
   * @return
   */
  public PropertyList getExtensionProperties() {
    // Not checked like the other lists: it defaults to PropertyList.empty, so it is non-null until
    // setExtensionProperties is given null.
    return extensionProperties_;
  }

  /**
   * Gets the simple name of this structured type unqualified by its namespace.
   * @return
   */
  public String getLocalName() {
    return localName_;
  }

  /**
   * Returns the qualified name of this structured type
   * @return
   */
  public String getName() {
    // The name is always the qualified name; use getLocalName for the name without its namespace.
    return getQualifiedName();
  }

  /**
   * Returns a list of all of the navigation types defined in this type
   * @return
   */
  public PropertyList getNavigationProperties() {
    return (PropertyList)CheckProperty.isDefined(this, "navigationProperties", navigationProperties_);
  }

  /**
   * Return the object factory for this type if one is associated
   * @return
   */
  public ObjectFactory getObjectFactory() {
    return objectFactory_;
  }

  /**
   * Returns the property with the specified name, or throws an exception if it is not found.
   * The property name can be a slash separated list of complex property names.
   * eg, Address/City in which case this terminal property.
   * @param path
   * @return
   */
  public Property getProperty(String path) {
    // The path is split on "/". For "Address/City", "Address" is looked up here, and "City" is
    // then resolved in Address's structured type by a recursive call.
    StringList names = StringList.split(path, "/");
    String name = names.get(0);
    Property property = getPropertyMap().get(name);
    // Both labels only shape the error text; each is empty when the type is not of that kind.
    String entity = (isEntity() ? " entity" : "");
    String complex = (isComplex() ? " complex" : "");
    // Only the first segment is checked here, so a failure deeper in the path reports the
    // remaining path and the nested type's name.
    if (property == null) {
      String message = 
        CharBuffer.join8("Property '", path, "' not found in", complex, entity, " type '", getQualifiedName(), "'.");
      throw UndefinedException.withMessage(message);
    }
    if (names.length() > 1) {
      DataType type = property.getType();
      // A collection is unwrapped to its item type, so "Addresses/City" resolves through a list of
      // complex values. Only one level is unwrapped.
      if (type.isList()) {
        type = type.getItemType();
      }
      // More path remains, but it cannot be resolved in a type that has no properties.
      if (!(type instanceof StructureType)) {
        String message = 
          CharBuffer.join2(CharBuffer.join5("Property '", path, "' cannot be resolved in type ", complex, entity),
            CharBuffer.join6(" type '", getQualifiedName(), "'",
            " as it resolves to a non-structural type '", type.getName(), "' with path remaining."));
        throw UndefinedException.withMessage(message);
      }
      StructureType stype = (StructureType)type;
      // Drops the resolved segment so the recursion sees the rest, e.g. "City" after "Address".
      names.removeFirst();
      path = names.join("/");
      property = stype.getProperty(path);
    }
    return property;
  }

  /**
   * Returns a list of all of the properties defined in this type
   * @return
   */
  public PropertyList getPropertyList() {
    return (PropertyList)CheckProperty.isDefined(this, "propertyList", propertyList_);
  }

  /**
   * Returns a map of all of the properties defined in this type
   * @return
   */
  public PropertyMap getPropertyMap() {
    return (PropertyMap)CheckProperty.isDefined(this, "propertyMap", propertyMap_);
  }

  /**
   * Gets the qualified name for this structured type.
   * @return
   */
  public String getQualifiedName() {
    return qualifiedName_;
  }

  /**
   * The source CSDL line number where the schema element associated with this item is defined
   * @return
   */
  public int getSourceLine() {
    return sourceLine_;
  }

  /**
   * Returns a list of all of the stream types defined in this type
   * @return
   */
  public PropertyList getStreamProperties() {
    return (PropertyList)CheckProperty.isDefined(this, "streamProperties", streamProperties_);
  }

  /**
   * Returns a list of all of the structural types defined in this type
   * @return
   */
  public PropertyList getStructuralProperties() {
    return (PropertyList)CheckProperty.isDefined(this, "structuralProperties", structuralProperties_);
  }

  /**
   * Returns true if this is an abstract type and can only be realized in derived types
   * @return
   */
  public boolean isAbstract() {
    return isAbstract_;
  }

  /**
   * Returns true if this type is declared as an extension item rather than a definitive item.
   * @return
   */
  public boolean isExtension() {
    return isExtension_;
  }

  /**
   * Returns true if this type is inferred
   * @return
   */
  public boolean isInferred() {
    return isInferred_;
  }

  /**
   * Returns a boolean value indicating whether the instance can be extended with dynamic properties
   * @return
   */
  public boolean isOpenType() {
    return isOpenType_;
  }

  public boolean isRemoved() {
    return isRemoved_;
  }

  public void setAbstract(boolean newValue) {
    isAbstract_ = newValue;
  }

  public void setCanBeRemoved(boolean newValue) {
    canBeRemoved_ = newValue;
  }

  public void setCollectionProperties(PropertyList value) {
    collectionProperties_ = value;
  }

  public void setComplexProperties(PropertyList value) {
    complexProperties_ = value;
  }

  public void setExtension(boolean isExtension) {
    isExtension_ = isExtension;
  }

  public void setExtensionProperties(PropertyList list) {
    extensionProperties_ = list;
  }

  public void setInferred(boolean newValue) {
    isInferred_ = newValue;
  }

  public void setLocalName(String localName) {
    localName_ = localName;
  }

  public void setNavigationProperties(PropertyList list) {
    navigationProperties_ = list;
  }

  public void setObjectFactory(ObjectFactory factory) {
    objectFactory_ = factory;
  }

  public void setOpenType(boolean newValue) {
    isOpenType_ = newValue;
  }

  public void setPropertyList(PropertyList list) {
    propertyList_ = list;
  }

  public void setPropertyMap(PropertyMap map) {
    propertyMap_ = map;
  }

  public void setQualifiedName(String name) {
    qualifiedName_ = name;
  }

  public void setRemoved(boolean newValue) {
    isRemoved_ = newValue;
  }

  public void setSourceLine(int line) {
    sourceLine_ = line;
  }

  public void setStreamProperties(PropertyList list) {
    streamProperties_ = list;
  }

  public void setStructuralProperties(PropertyList list) {
    structuralProperties_ = list;
  }

  /**
   * Stays null until getAnnotations first runs.
   */
  private AnnotationMap _annotations;

  private boolean canBeRemoved_ = false;

  private PropertyList collectionProperties_;

  private PropertyList complexProperties_;

  private PropertyList navigationProperties_;

  private ObjectFactory objectFactory_;

  private PropertyList propertyList_;

  private PropertyMap propertyMap_;

  private PropertyList streamProperties_;

  private PropertyList structuralProperties_;

  private boolean isRemoved_ = false;

  /**
   * Both names start as "" rather than null, as does the qualified name below.
   */
  private String localName_ = "";

  private String qualifiedName_ = "";

  private boolean isAbstract_ = false;

  private boolean isOpenType_ = false;

  private int sourceLine_ = 0;

  private PropertyList extensionProperties_ = PropertyList.empty;

  private boolean isExtension_ = false;

  private boolean isInferred_ = false;

}
