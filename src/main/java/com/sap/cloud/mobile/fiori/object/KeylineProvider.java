package com.sap.cloud.mobile.fiori.object;

import androidx.annotation.Px;

/**
 * A row that tells where its text column starts, so that list dividers can be aligned with it.
 */
public interface KeylineProvider {
    @Px
    int getKeylineStart();
}
