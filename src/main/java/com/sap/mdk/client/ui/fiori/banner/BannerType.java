/*
 * Banner kinds; completion banners are stored under PROGRESS on views.
 */
package com.sap.mdk.client.ui.fiori.banner;

public enum BannerType {
    PROGRESS,
    PROGRESS_COMPLETION,
    STANDARD
}
