/*
 * Constant long keys marking offline entity states.
 */
package com.sap.cloud.mobile.odata;

/**
 * System key values for offline entities.
 */
public abstract class SystemKey {

  public final static long OFFLINE_ORIGINAL_ENTITY = -3L;

  /**
   * The only positive key; the other three are negative.
   */
  public final static long OFFLINE_PENDING_CREATED = 1L;

  public final static long OFFLINE_PENDING_DELETED = -2L;

  public final static long OFFLINE_PENDING_UPDATED = -1L;

}
