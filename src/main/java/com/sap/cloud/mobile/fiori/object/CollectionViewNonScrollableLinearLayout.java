package com.sap.cloud.mobile.fiori.object;

import android.content.Context;

/**
 * For internal use to layout CollectionViewItems without scrolling, filling
 * the available width
 */
class CollectionViewNonScrollableLinearLayout extends CollectionViewLinearLayout {

    CollectionViewNonScrollableLinearLayout(Context context) {
        super(context);
    }

    /**
     * Ignores fItemCount and checkMinWidth. The count is however many boxes of the average of min
     * and max width plus one margin fit, and the leftover space is spread over them.
     */
    @Override
    protected double calculateChildWidth(int availableWidth, Double fItemCount, boolean checkMinWidth) {
        double ret;
        // The box to fill will be the average of the min and max
        double valueWanted = (mCollectionViewItemMaxWidth + mCollectionViewItemMinWidth) / 2.0;
        double boxWanted = valueWanted + mItemMargin;
        int nbrOfElements = Math.max(1, Double.valueOf(availableWidth / boxWanted).intValue());

        // Use whole space
        double space_left = availableWidth - (boxWanted * nbrOfElements) + mItemMargin;
        // Example: min 150, max 250 and margin 16 give valueWanted 200 and boxWanted 216. With
        // availableWidth 1000, 4 fit, space_left is 1000 - 864 + 16 = 152, and each child is 200 +
        // 38 = 238, so four children and the three margins between them fill 1000.
        ret = valueWanted + (space_left / nbrOfElements);
        return ret;
    }

    @Override
    public boolean canScrollHorizontally() {
        // this prevents scrolling
        return false;
    }

}
