package com.sap.cloud.mobile.odata;

/**
 * A relationship change of a change set: a link from a source entity's navigation property to
 * a target entity, to be created, updated or deleted.
 */
public class ChangedLink {
    private final EntityValue source_;
    private final Property sourceProperty_;
    private final EntityValue target_;
    private boolean created_ = false;
    private boolean updated_ = false;
    private boolean deleted_ = false;

    public ChangedLink(EntityValue source, Property sourceProperty, EntityValue target) {
        source_ = source;
        sourceProperty_ = sourceProperty;
        target_ = target;
    }

    public EntityValue getSource() { return source_; }

    public Property getSourceProperty() { return sourceProperty_; }

    public EntityValue getTarget() { return target_; }

    public boolean isCreated() { return created_; }

    public boolean isDeleted() { return deleted_; }

    public boolean isUpdated() { return updated_; }

    public void setCreated(boolean value) { created_ = value; }

    public void setDeleted(boolean value) { deleted_ = value; }

    public void setUpdated(boolean value) { updated_ = value; }
}
