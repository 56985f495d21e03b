// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

/**
 * The allocator of a request's values; the Java engine needs none, so it holds nothing.
 */
public final class ArenaAllocator {
}
