/*
 * Snaps a RecyclerView so the chosen item lines up with the start or end edge named by a gravity,
 * instead of the center that LinearSnapHelper uses. findSnapView picks the item from the gravity,
 * and calculateDistanceToFinalSnap returns the x and y offsets that bring that item to the edge.
 * Both paths read one cached OrientationHelper per axis. isRtL swaps which decorated edge counts
 * as start or end.
 */
package com.sap.cloud.mobile.fiori.chartcard

import android.view.Gravity
import android.view.View
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * This class is a custom snap helper class with the gravity aligned with the gravity of the RecyclerView
 * Note: customize [LinearSnapHelper] to support full start and end view time snapping
 */
internal class ChartCardSnapHelper(
    private var gravity: Int,
    private val isRtL: Boolean
) : LinearSnapHelper() {

    /**
     * Created lazily by the getters below and then reused, so they stay bound to the first layout
     * manager passed in. distanceToStart relies on this when it compares a helper's identity with
     * horizontalHelper.
     */
    private var verticalHelper: OrientationHelper? = null
    private var horizontalHelper: OrientationHelper? = null

    init {
        // Gravity.LEFT and RIGHT are different constants from GravityCompat.START and END, so
        // without this mapping they would not match the when in findSnapView or the START check in
        // calculateDistanceToFinalSnap.
        if (this.gravity == Gravity.LEFT) this.gravity = GravityCompat.START
        else if (this.gravity == Gravity.RIGHT) this.gravity = GravityCompat.END
    }

    /**
     * An axis the layout manager cannot scroll gets zero. Otherwise the axis gets the signed
     * distance from the view's decorated edge to the padded container edge that gravity selects.
     */
    public override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View
    ): IntArray {
        var distanceToContainerStart: Int
        var distanceToContainerEnd: Int
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            var horizontalHelper = getChartCardHorizontalHelper(layoutManager)
            distanceToContainerStart = distanceToStart(targetView, horizontalHelper)
            horizontalHelper = getChartCardHorizontalHelper(layoutManager)
            distanceToContainerEnd = distanceToEnd(targetView, horizontalHelper)
            out[0] = if (gravity == GravityCompat.START) distanceToContainerStart else distanceToContainerEnd
        } else {
            out[0] = 0
        }
        if (layoutManager.canScrollVertically()) {
            var verticalHelper = getChartCardVerticalHelper(layoutManager)
            distanceToContainerStart = distanceToStart(targetView, verticalHelper)
            verticalHelper = getChartCardVerticalHelper(layoutManager)
            distanceToContainerEnd = distanceToEnd(targetView, verticalHelper)
            // Vertically, only Gravity.TOP selects the start distance; every other gravity, START
            // included, uses the end distance.
            out[1] = if (gravity == Gravity.TOP) distanceToContainerStart else distanceToContainerEnd
        } else {
            out[1] = 0
        }
        return out
    }

    /**
     * Non-linear layout managers fall back to the centered snapping of LinearSnapHelper. An
     * unrecognized gravity, such as CENTER, snaps to the start of the horizontal axis.
     */
    public override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        return if (layoutManager is LinearLayoutManager) {
            when (gravity) {
                Gravity.TOP -> findStartView(layoutManager, getChartCardVerticalHelper(layoutManager))
                Gravity.BOTTOM -> findEndView(layoutManager, getChartCardVerticalHelper(layoutManager))
                GravityCompat.START -> findStartView(layoutManager, getChartCardHorizontalHelper(layoutManager))
                GravityCompat.END -> findEndView(layoutManager, getChartCardHorizontalHelper(layoutManager))
                else -> findStartView(layoutManager, getChartCardHorizontalHelper(layoutManager))
            }
        } else super.findSnapView(layoutManager)
    }

    /**
     * With isRtL set on the horizontal helper, this measures the view's decorated end against the
     * end padding.
     */
    private fun distanceToStart(targetView: View, helper: OrientationHelper?): Int {
        return if (isRtL && helper === horizontalHelper)
            helper!!.getDecoratedEnd(targetView) - helper.getEndAfterPadding()
        else
            helper!!.getDecoratedStart(targetView) - helper.getStartAfterPadding()
    }

    private fun distanceToEnd(targetView: View, helper: OrientationHelper?): Int {
        // In RTL this swap does not check which helper it was given, so the vertical axis is
        // measured from its start edge as well.
        return if (isRtL)
            helper!!.getDecoratedStart(targetView) - helper.getStartAfterPadding()
        else
            helper!!.getDecoratedEnd(targetView) - helper.getEndAfterPadding()
    }

    private fun findStartView(layoutManager: RecyclerView.LayoutManager, helper: OrientationHelper?): View? {
        if (layoutManager is LinearLayoutManager) {
            var firstChildPosition = layoutManager
                    .findFirstVisibleItemPosition()
            if (firstChildPosition == RecyclerView.NO_POSITION) {
                return null
            }
            val child = layoutManager.findViewByPosition(firstChildPosition)
            // Keeps the first visible child only while at least half its decorated size is still
            // on screen. For a 200 px item, an end at 120 passes (120 ≥ 100) and the item is
            // returned, while an end at 80 moves on to the next item.
            if ((helper!!.getDecoratedEnd(child) >= helper
                            .getDecoratedMeasurement(child) / 2
                            && helper.getDecoratedEnd(child) > 0)) {
                return child
            } else {
                // When the last item is already fully visible the list cannot scroll further, so
                // returning null means no snap is made.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    return null
                } else {
                    // return the next item
                    firstChildPosition++
                    return layoutManager.findViewByPosition(firstChildPosition)
                }
            }
        } else {
            return super.findSnapView(layoutManager)
        }
    }

    private fun findEndView(layoutManager: RecyclerView.LayoutManager, helper: OrientationHelper?): View? {
        if (layoutManager is LinearLayoutManager) {
            var lastChildPosition = layoutManager
                    .findLastVisibleItemPosition()
            if (lastChildPosition == RecyclerView.NO_POSITION) {
                return null
            }
            val child = layoutManager.findViewByPosition(lastChildPosition)
            // Keeps the last visible child while its midpoint lies inside the total space. With a
            // total space of 1000 and a 200 px item starting at 920, 920 + 100 = 1020 exceeds it,
            // so the previous item is chosen instead.
            if (helper!!.getDecoratedStart(child) + (helper
                            .getDecoratedMeasurement(child) / 2) <= helper.getTotalSpace()) {
                return child
            } else {
                // With the first item fully visible there is nothing earlier to reveal, so no snap
                // is made.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    return null
                } else {
                    // return the previous item
                    lastChildPosition--
                    return layoutManager.findViewByPosition(lastChildPosition)
                }
            }
        } else {
            return super.findSnapView(layoutManager)
        }
    }

    private fun getChartCardVerticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper? {

        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager)
        }
        return verticalHelper
    }

    private fun getChartCardHorizontalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper? {

        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager)
        }
        return horizontalHelper
    }
}
