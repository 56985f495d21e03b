package com.sap.mdk.client.ui.common;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type of GlideRequests: the default options its requests start from.
 */
public final class GlideOptions extends RequestOptions {
}
