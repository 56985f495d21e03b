package com.sap.cloud.mobile.odata.csdl;

import com.sap.cloud.mobile.odata.ComplexType;
import com.sap.cloud.mobile.odata.DataMethod;
import com.sap.cloud.mobile.odata.EntitySet;
import com.sap.cloud.mobile.odata.EntitySetMap;
import com.sap.cloud.mobile.odata.EntityType;
import com.sap.cloud.mobile.odata.EntityValue;
import com.sap.cloud.mobile.odata.StructureType;
import com.sap.cloud.mobile.odata.StructureTypeMap;
import com.sap.cloud.mobile.odata.core.CharBuffer;
import com.sap.cloud.mobile.odata.core.UndefinedException;
import com.sap.cloud.mobile.odata.core.UsageException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The metadata of a service (parsed from its CSDL by CsdlParser): entity and complex types,
 * entity sets and singletons, and data methods.
 */
public class CsdlDocument {
    private int versionCode_;
    private String originalText_;
    private String defaultContainer_;
    private final StructureTypeMap entityTypes_ = new StructureTypeMap();
    private final StructureTypeMap complexTypes_ = new StructureTypeMap();
    private final EntitySetMap entitySets_ = new EntitySetMap();
    private final EntitySetMap lookupSets_ = new EntitySetMap();
    private final LinkedHashMap<String, DataMethod> dataMethods_ = new LinkedHashMap<>();
    private final List<Object> owners_ = new ArrayList<>();
    private boolean generatedProxies_;
    private boolean openEnumerations_;

    CsdlDocument() {
    }

    public synchronized void addOwner(Object owner) {
        owners_.add(owner);
    }

    public synchronized void removeOwner(Object owner) {
        owners_.remove(owner);
    }

    void addDataMethod(String name, DataMethod method) {
        if (!dataMethods_.containsKey(name)) {
            dataMethods_.put(name, method);
        }
    }

    void addEntitySet(EntitySet set) {
        entitySets_.set(set.getName(), set);
        entitySets_.set(set.getQualifiedName(), set);
        if (!set.isSingleton() && lookupSets_.get(set.getEntityType().getQualifiedName()) == null) {
            lookupSets_.set(set.getEntityType().getQualifiedName(), set);
        }
    }

    public StructureTypeMap getComplexTypes() {
        return complexTypes_;
    }

    /**
     * The complex type with the qualified name; throws UndefinedException when there is none.
     */
    public ComplexType getComplexType(String name) {
        return (ComplexType) required(complexTypes_.get(name), "Complex type", name);
    }

    /**
     * The function, action or function import with the name (import name or qualified name);
     * throws UndefinedException when there is none.
     */
    public DataMethod getDataMethod(String name) {
        return (DataMethod) required(dataMethods_.get(name), "Data method", name);
    }

    /**
     * The name of the (default) entity container.
     */
    public String getDefaultContainer() {
        return defaultContainer_;
    }

    /**
     * The entity set or singleton with the name (or qualified name), else a set added to the
     * lookup sets under the name; throws UndefinedException when there is none.
     */
    public EntitySet getEntitySet(String name) {
        EntitySet set = entitySets_.get(name);
        return (EntitySet) required(set != null ? set : lookupSets_.get(name), "Entity set", name);
    }

    /**
     * The entity sets and singletons, by name and by qualified name.
     */
    public EntitySetMap getEntitySets() {
        return entitySets_;
    }

    public EntityType getEntityType(String name) {
        return (EntityType) required(entityTypes_.get(name), "Entity type", name);
    }

    /**
     * Marks the document as having proxy classes (their factories make its entities).
     */
    public void setGeneratedProxies(boolean value) {
        generatedProxies_ = value;
    }

    /**
     * Lets enumeration values that the document does not declare be read.
     */
    public void setOpenEnumerations(boolean value) {
        openEnumerations_ = value;
    }

    public StructureTypeMap getEntityTypes() {
        return entityTypes_;
    }

    /**
     * The entity set of each entity type that has one (the first declared), by the type's
     * qualified name.
     */
    public EntitySetMap getLookupSets() {
        return lookupSets_;
    }

    /**
     * The CSDL text the document was parsed from (kept when the parser was asked to).
     */
    public String getOriginalText() {
        return originalText_;
    }

    /**
     * The OData version of the service (see DataVersion).
     */
    public int getVersionCode() {
        return versionCode_;
    }

    private static Object required(Object value, String kind, String name) {
        if (value == null) {
            throw UndefinedException.withMessage(CharBuffer.join5(kind, " '", name, "' is not defined", " in the service metadata."));
        }
        return value;
    }

    /**
     * Sets the entity set of an entity that has none yet: the set of its type (or of a base
     * type), else the set its parent entity's navigation property is bound to. An entity for
     * which no set is found throws UsageException.
     */
    public void resolveEntity(EntityValue entity) {
        if (entity.getEntitySet() != EntitySet.undefined) {
            return;
        }
        EntitySet set = null;
        for (EntityType type = entity.getEntityType(); set == null && type != null; type = type.getBaseType()) {
            set = lookupSets_.get(type.getQualifiedName());
        }
        if (set == null && entity.getParentEntity() != null && entity.getParentProperty() != null) {
            resolveEntity(entity.getParentEntity());
            set = entity.getParentEntity().getEntitySet().getPathBindings().get(entity.getParentProperty().getName());
        }
        if (set == null) {
            throw UsageException.withMessage(CharBuffer.join3("No entity set found for entity type '", entity.getEntityType().getQualifiedName(), "'."));
        }
        entity.setEntitySet(set);
    }

    void setDefaultContainer(String value) {
        defaultContainer_ = value;
    }

    void setOriginalText(String value) {
        originalText_ = value;
    }

    void setType(StructureType type) {
        (type instanceof EntityType ? entityTypes_ : complexTypes_).set(type.getQualifiedName(), type);
    }

    void setVersionCode(int value) {
        versionCode_ = value;
    }
}
