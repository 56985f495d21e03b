package com.sap.cloud.mobile.odata;

/**
 * SystemFlags is not part of the public API.
 */
abstract class SystemFlags {

  /**
   * The allow conflicts system flag
   */
  public final static int ALLOW_CONFLICTS = 8388608;

  /**
   * The cache select change merge flag
   */
  public final static int CACHE_SELECT = 1;

  /**
   * The has cached select change merge flag
   */
  public final static int CACHED_SELECT = 2;

  /**
   * The defer expansions when reading entities flag
   */
  public final static int DEFER_EXPAND = 512;

  /**
   * The indicates that a structural value is persisted as a lob instead of relation decomposition
   */
  public final static int FLAG_IS_LOB = 8;

  /**
   * The join ManyToOne associations using the local key path instead of remote key path values
   */
  public final static int FLAG_JOIN_USING = 4;

  /**
   * The save RFC 3339 datetime as an offset date to omit the offset components
   */
  public final static int FLAG_SAVE_DATE_TIME_AS_DATE = 2;

  /**
   * The save any spatial types that have a defined non-zero srid into a separate spatial extra structural representation 
   */
  public final static int FLAG_SAVE_SRID = 1;

  /**
   * The relationship is for all online/offline clients
   */
  public final static int FOR_ALL_CLIENTS = 4;

  /**
   * The relationship is for all tenants
   */
  public final static int FOR_ALL_TENANTS = 8;

  /**
   * The entity has changed bindings
   */
  public final static int HAS_CHANGED_BINDINGS = 1024;

  /**
   * The entity has a conflict
   */
  public final static int HAS_CONFLICT = 16777216;

  /**
   * The system use only detection that relatives are local (transient)
   */
  public final static int HAS_LOCAL_RELATIVES = 65536;

  /**
   * The indicator for the relationship local relative detection
   */
  public final static int HAS_LOCAL_RELATIVES_HASVALUE = 32768;

  /**
   * The entity has pending changes
   */
  public final static int HAS_PENDING_CHANGES = 16384;

  /**
   * The system use only detection that relatives have pending changes
   */
  public final static int HAS_RELATIVES_WITH_PENDING_CHANGES = 262144;

  /**
   * The indicator for the relationship has pending changes detection
   */
  public final static int HAS_RELATIVES_WITH_PENDING_CHANGES_HASVALUE = 131072;

  /**
   * The if deleted control flag
   */
  public final static int IF_DELETED = 16;

  /**
   * The query modifier to request only entities whose modified time is > the specified time
   */
  public final static int IF_MODIFIED_AFTER = 64;

  /**
   * The query modifier to skip deleted entities that were modified before the specified time
   */
  public final static int IF_MODIFIED_BEFORE = 128;

  /**
   * The if not deleted control flag
   */
  public final static int IF_NOT_DELETED = 32;

  /**
   * Ignore the deleted flag
   */
  public final static int IGNORE_DELETED_FLAG = 256;

  /**
   * Attribute indicating that media is being created
   */
  public final static int IN_CREATE_MEDIA = 4096;

  /**
   * Attribute indicating that the entity's property is holding error information and the entity is in an error state.
   */
  public final static int IN_ERROR_STATE = 512;

  /**
   * Attribute indicating that the next patched entity value is to be uploaded as media to a non-conventional media entity
   */
  public final static int IN_UPLOAD_MEDIA = 8192;

  /**
   * Item is a binding (used when forming queries)
   */
  public final static int IS_BINDING = 2048;

  /**
   * The entity has been created
   */
  public final static int IS_CREATED = 2;

  /**
   * Indicates a DCN entity
   */
  public final static int IS_DCN = 4194304;

  /**
   * The entity has been deleted
   */
  public final static int IS_DELETED = 8;

  /**
   * Any resource that is local
   */
  public final static int IS_LOCAL = 16;

  /**
   * Attribute indicating that the next entity is new rather than an update if an upsert
   */
  public final static int IS_NEW = 1;

  /**
   * Attribute set on a property to indicate that the property value is an encoded patch expansion definition
   */
  public final static int IS_PATCH = 64;

  /**
   * Attribute indicating that the next value has been patched into an entity
   */
  public final static int IS_PATCHED = 128;

  /**
   * Only reference data is requested
   */
  public final static int IS_REFERENCE = 32;

  /**
   * Attribute set on an entity to indicate that the associated partition has been resolved.
   */
  public final static int IS_RESOLVED = 2097152;

  /**
   * Attribute set on an entity to indicate that relations of the partition are being resolved.
   */
  public final static int IS_RESOLVING = 1048576;

  /**
   * An entity update value delta
   */
  public final static int IS_UPDATED = 4;

  /**
   * Gets set if an upsert operation was executed
   */
  public final static int IS_UPSERT = 256;

  /**
   * The local set constant
   */
  public final static int LOCAL_SET = 1;

  /**
   * Any resource that is not for download
   */
  public final static int NOT_FOR_DOWNLOAD = 4096;

  /**
   * Do not cascade locally
   */
  public final static int NO_LOCAL_CASCADE = 33554432;

  /**
   * The flag that indicates that the original entity version is needed instead of latest version
   */
  public final static int QUERY_ORIGINAL_ENTITY = 2048;

  /**
   * The flag that indicates that the latest version of the pending changes is used
   */
  public final static int QUERY_PENDING_CHANGES = 1024;

  /**
   * The system set constant
   */
  public final static int SYSTEM_SET = 2;

  /**
   * Use a client-generated key
   */
  public final static int USE_CLIENT_GENERATED_KEY = 524288;

}
