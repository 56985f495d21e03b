package com.sap.cloud.mobile.fiori.common;

import android.view.View;

/**
 * Taps on the items of a RecyclerView.
 */
public interface FioriItemClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
