package com.sap.cloud.mobile.fiori.chartcard

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sap.cloud.mobile.fiori.chart.R
import com.sap.cloud.mobile.fiori.common.FioriItemClickListener
import com.sap.cloud.mobile.fiori.common.FioriItemTouchListener

/**
 * A view that represent the scrollable card.
 *
 * <p>
 * This class contains the code for creating the inner RecyclerView that is used
 * to present scrolling multiple ChartCards using a ChartCardViewAdapter.
 * </p>
 */
class ChartCardView @JvmOverloads constructor(
	mContext: Context, attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : ConstraintLayout(mContext, attrs, defStyleAttr) {
	private val mContext: Context
	private var recyclerView: RecyclerView? = null
	private var mItemDecorator: RecyclerView.ItemDecoration? = null
	private var mLayoutType = BASECARD
	private var mMaxCharacterCountXLabel =
		MAX_CHARACTER_COUNT_XLABEL
	private var mIsRtl = false
	private var mSnapHelper: ChartCardSnapHelper? = null

	private var mFioriItemClickListener: FioriItemClickListener? = null


	/**
	 * Get the inner recycler view.
	 *
	 * @return  RecyclerView  inner RecyclerView.
	 */
	// Retrieve the recycler view, so we can manipulate it.
	// The layout manager/item decorations...etc.
	fun getRecyclerView(): RecyclerView? {
		return recyclerView
	}

	// Retrieve the recycler view, so we can manipulate
	// The layout manager/item decorations...etc.
	fun setRecyclerView(recyclerView: RecyclerView?) {
		this.recyclerView = recyclerView
	}

	/**
	 * Define a constructor with a compulsory parameter (Context).
	 * Then the super() is called. This way the initialize work can be
	 * done for ChartCard at first.
	 */
	init {
		this.mContext = mContext
		inflate(mContext, R.layout.chart_card_view, this)

		// Get the recyclerView from the layout and configure it.
		recyclerView = findViewById<View?>(R.id.chart_card_recycler_view) as RecyclerView
		recyclerView!!.setHasFixedSize(true)

		// Set the fading edge length.
		recyclerView!!.setFadingEdgeLength(
			resources.getDimension(com.sap.cloud.mobile.fiori.R.dimen.collection_view_fading_edge_length).toInt()
		)

		// Get the config attributes from the layout.
		val attrArray: TypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ChartCardView, defStyleAttr, 0)
		// BASECARD is used when the attribute is not set in XML.
		mLayoutType = attrArray.getInteger(R.styleable.ChartCardView_layoutStyle, BASECARD
		)
		mMaxCharacterCountXLabel = attrArray.getInteger(R.styleable.ChartCardView_maxCharacterCountXLabel,
			MAX_CHARACTER_COUNT_XLABEL
		)
		attrArray.recycle()

		// Set the initial decoration for the view.
		setDecorationAndAnimator()

		// Track the layout direction/rtl initial values.
		// Used for helping shape the recyclerview items.
		val inherentConfig = mContext.resources.configuration
		// This is only the starting value; onRtlPropertiesChanged keeps it up to date afterwards.
		mIsRtl = inherentConfig.layoutDirection == LAYOUT_DIRECTION_RTL

		// Create the snap helper, so items snap into place during scrolling.
		val gravity =
			if (mIsRtl) Gravity.RIGHT else Gravity.LEFT
		// The snap helper is only created here. It is attached or detached later by
		// onRtlPropertiesChanged or setViewLayoutManager, depending on the layout type.
		mSnapHelper = ChartCardSnapHelper(gravity, mIsRtl)

		//Allow for this gesture to be responsive to item clicks on the Recycler View
		recyclerView!!.addOnItemTouchListener(
			FioriItemTouchListener(
				recyclerView!!,
				object : FioriItemClickListener {
					override fun onClick(view: View, position: Int) {
						// The listener is read at click time, so setItemClickListener can be
						// called at any point after construction. While it is null, clicks are
						// ignored.
						if (mFioriItemClickListener != null) {
							mFioriItemClickListener!!.onClick(view, position)
						}
					}

					override fun onLongClick(view: View, position: Int) {
						if (mFioriItemClickListener != null) {
							mFioriItemClickListener!!.onLongClick(view, position)
						}
					}
				})
		)
	}

	/**
	 * Change the snap helper to match the new layout direction
	 * and reapply it to the RecyclerView.
	 *
	 * @param layoutDirection The new layout direction.
	 */
	override fun onRtlPropertiesChanged(layoutDirection: Int) {

		// Track the current layout direction/rtl.
		// Used for helping shape the recyclerview items.
		//
		// If RTL -> mIsRtl is true.
		// If LTR -> mIsRtl is false.
		var gravity: Int
		// Detach the current snap helper before it is replaced.
		mSnapHelper?.attachToRecyclerView(null)
		// A new snap helper is created on every direction change, because the gravity it snaps to
		// depends on the direction.
		if (layoutDirection == LAYOUT_DIRECTION_RTL) {
			mIsRtl = true
			gravity = Gravity.RIGHT
			mSnapHelper = ChartCardSnapHelper(gravity, mIsRtl)
		} else {
			mIsRtl = false
			gravity = Gravity.LEFT
			mSnapHelper = ChartCardSnapHelper(gravity, mIsRtl)
		}

		// Activate the snap helper on our recyclerview.
		if (mLayoutType == BASECARD) {
			mSnapHelper!!.attachToRecyclerView(null)
		} else {
			// A new snap helper was just created above. RecyclerView's SnapHelper refuses to
			// attach while another fling listener is still set, so the old one must be cleared
			// first.
			recyclerView!!.setOnFlingListener(null)
			mSnapHelper!!.attachToRecyclerView(recyclerView)
		}
		// The decoration is rebuilt so the grid and scroll offsets are mirrored to match the new
		// direction.
		setDecorationAndAnimator()
	}

	/**
	 * Set the layout type. This controls the configuration
	 * of the cards that are displayed within the component.
	 *
	 * <p>
	 * The two options are:
	 * </p>
	 *
	 *
	 * <ul>
	 * <li>BASECARD - A collection of cards presented based on screen size.</li>
	 * <li>SCROLLABLECARD- A single row of cards horizontally aligned (scrollable).</li>
	 * </ul>
	 *
	 * <p>
	 * The default is BASECARD.
	 * </p>
	 * @param layout The layout type to apply.
	 */
	/*
	 * Return the current layout type selected.
	 *
	 * @return  Layout Int  current layout type.
	 */
	var layoutType: Int
		get() = mLayoutType
		set(layout) {
			// Changing the type does not swap the layout manager; setViewLayoutManager must be
			// called for that.
			mLayoutType = layout

			// Reset the item decorators & animators when changing layout types.
			// We want to get the appropriate layout, decorator, and item animator
			// changes we want to set for the component.
			setDecorationAndAnimator()
		}

	/**
	 * Set the max character count for the x label. This determines
	 * the maximum characters allowed for the x label.
	 *
	 * @param maxCharacterCountXLabel number of max characters allowed.
	 */
	/*
	 * Return the current max characters allowed for the x label.
	 * *
	 * @return xLabel max characters.
	 */
	// The X-AXIS label limit applied.
	var maxCharacterCountXLabel: Int
		get() = mMaxCharacterCountXLabel
		set(maxCharacterCountXLabel) {
			mMaxCharacterCountXLabel = maxCharacterCountXLabel
		}

	/**
	 * Set the screen peeking gradient.
	 *
	 * <p>
	 * Set the color of the semi-transparent, linear gradient that is used on the
	 * edge item's when scrolling to display that there is more to the left
	 * and/or right sides.
	 * </p>
	 *
	 * @param partialChildGradient  Color int representing a color set
	 * 								opacity of some degree.
	 */
	fun setPartialChildGradient(partialChildGradient: Int) {
		val layoutManager = recyclerView!!.layoutManager
		// Only the scrollable layout uses the gradient, so in base card mode this does nothing.
		// setViewLayoutManager creates a fresh manager with the default color, so call this after
		// it.
		if (layoutManager is ChartCardCollectionViewLayoutManager) {
			layoutManager.setPartialChildGradient(partialChildGradient)
		}
	}

	fun setDecorationAndAnimator() {
		// Remove any previously set item decorators.
		if (mItemDecorator != null) {
			// Removing the previous decoration stops offsets from stacking when this runs again
			// after a layout or direction change.
			recyclerView!!.removeItemDecoration(mItemDecorator!!)
		}

		// Create the ItemDecoration that will handle
		// the spacing on the layout for scrolling.
		mItemDecorator = object : RecyclerView.ItemDecoration() {
			override fun getItemOffsets(
				outRect: Rect, view: View,
				parent: RecyclerView, state: RecyclerView.State
			) {
				// First let's get what layout manager we are currently using. This is
				// so we can actually handle calculating the offsets properly.
				val currentRecycleView = recyclerView
				// The layout manager is read when the offsets are computed, not when the
				// decoration is created. That way the offsets follow whatever manager
				// setViewLayoutManager installed later.
				val layoutManager = currentRecycleView!!.layoutManager
				val itemPosition = parent.getChildLayoutPosition(view)
				calculateItemOffsets(
					outRect,
					itemPosition, layoutManager!!
				)
			}
		}

		recyclerView!!.addItemDecoration(mItemDecorator!!)

		// Declare the item animator that
		// will be used for recycle view adjustments.
		recyclerView!!.setItemAnimator(DefaultItemAnimator())
	}

	private fun calculateItemOffsets(
		outRect: Rect, itemIndex: Int,
		layoutManager: RecyclerView.LayoutManager
	) {
		// Get the margin for applying offset item.
		val offset = mContext.resources.getDimension(R.dimen.chart_card_view_item_margin).toInt()

		// The Layout Manager is either the scrollable collection manager, a GridLayoutManager, or linear.
		if (layoutManager is ChartCardCollectionViewLayoutManager) {
			// Calculate offset when NOT the first item in recycler view.
			if (itemIndex > 0) {
				// Depending on our currently locale direction,
				// we expand the cards differently in a scrollable view.
				if (layoutDirection == LAYOUT_DIRECTION_RTL) {
					// Provide offset to right.
					outRect.right = offset
				} else {
					// Provide offset to left.
					outRect.left = offset
				}
			}
		} else if (layoutManager is GridLayoutManager) {
			// Retrieve the number of chart cards per row.
			val mSpanCount = layoutManager.spanCount

			// Either 2 cards or 3 cards per row when base card layout is set.
			val columnIndex = itemIndex % mSpanCount

			// Set the top offset for the card in the position.
			if (itemIndex >= mSpanCount) {
				outRect.top = offset
			}

			// Set left & right offset.
			// Breakdown column index and offsets out to spans.
			val rightOffset = offset - (columnIndex + 1) * offset / mSpanCount
			val leftOffset = offset * columnIndex / mSpanCount

			// Set the correct direction offsets, depending on the layout.
			if (layoutDirection == LAYOUT_DIRECTION_RTL) {
				// Mirror the offsets for RTL.
				outRect.right = leftOffset
				outRect.left = rightOffset
			} else {
				// Defaults to LTR alignment.
				outRect.left = leftOffset
				outRect.right = rightOffset
			}
		} else {
			// Handle general ScrollView case & apply offset.
			if (itemIndex > 0) {
				outRect.top = offset
			}
		}
	}

	/**
	 * Set the view adapter (internal method).
	 *
	 * <p>
	 * The adapter used to populate recycled items gets assigned
	 * to the ChartCardView.
	 * </p>
	 *
	 * @param viewAdapter  ChartCardViewAdapter cards to display.
	 */
	fun setViewAdapter(viewAdapter: ChartCardViewAdapter?) {
		viewAdapter?.setMaxCharacterCountXLabel(mMaxCharacterCountXLabel)
		recyclerView!!.adapter = viewAdapter
	}

	/**
	 * Set the view layout manager and alignment of the
	 * recycler view (internal method)
	 *
	 * <p>
	 * This method configures on the layout manager and
	 * align the cards that are contained by the recycler view.
	 * The decision to render a scrollable card or basecard
	 * layout is handled.
	 * </p>
	 */
	fun setViewLayoutManager() {
		// Flush any children from the previous layout
		// administration call.
		recyclerView!!.removeAllViews()

		// Flush any recycled views.
		recyclerView!!.getRecycledViewPool().clear()

		// Each call builds a new layout manager, so any state held by the previous one, such as
		// the gradient color, is reset.
		if (mLayoutType == BASECARD) {
			var layoutManager: RecyclerView.LayoutManager? = null

			// Based on the configuration (phone vs tablet), change
			// the layout manager that is applied to the recycler view.
			when (screenType()) {
				SMALL ->  // Set up a LinearLayoutManager which is used for SMALL screens
					// or phones. (only 1 card visible at a time)
					layoutManager = LinearLayoutManager(mContext)
				MEDIUM ->  // medium screens sized between 600-840 dp.
					// Set up a GridLayoutManager - 2 cards per row
					layoutManager = GridLayoutManager(mContext, 2)
				LARGE ->  // Set up a GridLayoutManager which is used for
					// 3 cards per row.
					layoutManager = GridLayoutManager(mContext, 3)

				else ->  // Set up a LinearLayoutManager which is used for SMALL screens -- Default
					layoutManager = LinearLayoutManager(mContext)
			}

			// Apply the layout manager to our recycler view.
			recyclerView!!.setLayoutManager(layoutManager)

			// Adjust the recycler view's behavior to display the
			// full width of the card (when in basecard mode).
			recyclerView!!.setClipToPadding(false)

			// Adjust the fading on edge cards when scrolling.
			recyclerView!!.setVerticalFadingEdgeEnabled(false)
			// Fading edges are turned off in base card mode so the full cards show without a fade
			// over them.
			recyclerView!!.setHorizontalFadingEdgeEnabled(false)

			// Remove the snap helper if previously attached.
			mSnapHelper!!.attachToRecyclerView(null)
		} else if (mLayoutType == 1) {
			// Scrollable implementation. A single row is shown
			// by default when the card view is assigned.
			// Create and initialize the format of the card list, with
			// the ChartCardCollectionViewLayoutManager.
			val layoutManager = ChartCardCollectionViewLayoutManager(mContext)
			// The scrollable layout is a single horizontal row.
			layoutManager.setOrientation(RecyclerView.HORIZONTAL)
			recyclerView!!.setLayoutManager(layoutManager)

			// List fading customization (for extended edges)
			recyclerView!!.setVerticalFadingEdgeEnabled(true)

			// Apply the snap helper for scrolling.
			// This means that the recycler view items
			// will display at start of the view, during scrolling.
			mSnapHelper!!.attachToRecyclerView(recyclerView)
		}
	}

	fun setItemClickListener(listener: FioriItemClickListener?) {
		mFioriItemClickListener = listener
	}

	/**
	 * Return enum type for screen size
	 *
	 * @return  Int     screen size type
	 */
	private fun screenType(): Int {
		val dm: DisplayMetrics = mContext.resources.displayMetrics
		// This is the screen width in dp. For example, 1080 px at density 2.625 is about 411 dp
		// (SMALL), and 1600 px at density 2.0 is 800 dp (MEDIUM).
		val dpHeight: Double = (dm.widthPixels / dm.density).toDouble()
		// Below 600 dp is SMALL, 600 to 839 dp is MEDIUM, and 840 dp or more is LARGE.
		return if (dpHeight < MEDIUM_WIDTH) SMALL else if (dpHeight < LARGE_WIDTH) {
			MEDIUM
		} else {
			LARGE
		}
	}

	/**
	 * This is an inner class because it sets the foreground on the outer recyclerView while it
	 * scrolls.
	 */
	inner class ChartCardCollectionViewLayoutManager(context: Context) : LinearLayoutManager(context) {

		private val mContext: Context
		private var partialChildLeftGradient: Drawable? = null
		private var partialChildRightGradient: Drawable? = null
		private var partialChildBothEndsGradient: Drawable? = null
		private var partialChildGradient = 0

		init {
			mContext = context

			// Set an initial default list peeking gradient.
			partialChildGradient = mContext.getColor(com.sap.cloud.mobile.fiori.R.color.sap_ui_background_color)

			// Maintain the state of the gradient for the scrollable layout option.
			// Create Drawable primitives and tint from passed color int.
			partialChildLeftGradient = mContext.getDrawable(com.sap.cloud.mobile.fiori.R.drawable.collection_view_item_gradient_start)
			// Every gradient starts tinted with the default background color until
			// setPartialChildGradient replaces it.
			partialChildLeftGradient!!.setTint(partialChildGradient)
			partialChildRightGradient = mContext.getDrawable(com.sap.cloud.mobile.fiori.R.drawable.collection_view_item_gradient_end)
			partialChildRightGradient!!.setTint(partialChildGradient)
			partialChildBothEndsGradient = mContext.getDrawable(com.sap.cloud.mobile.fiori.R.drawable.collection_view_item_gradient_start_and_end)
			partialChildBothEndsGradient!!.setTint(partialChildGradient)
		}

		private fun updateChildrenAlpha() {
			// Pick the foreground gradient depending on which edges are peeking.
			val gradientBoundaries = fadeAtStartOrEnd()
			val fadeAtStart = gradientBoundaries.first
			val fadeAtEnd = gradientBoundaries.second
			// Both edges peeking takes priority over either single edge.
			if (fadeAtStart && fadeAtEnd) {
				// The list is scrolled to show one view that is being peeked from the left side
				// and one view that is being peeked from the right side
				recyclerView!!.foreground = partialChildBothEndsGradient
			} else if (fadeAtStart) {
				// The list is scrolled to show a view being peeked from the start side
				recyclerView!!.foreground = partialChildLeftGradient
			} else if (fadeAtEnd) {
				// The list is scrolled to show a view being peeked from the end side
				recyclerView!!.foreground = partialChildRightGradient
			} else {
				// The list is completely scrolled to show one view only.
				recyclerView!!.foreground = this@ChartCardView.resources.getDrawable(
					com.sap.cloud.mobile.fiori.R.color.transparent,
					this@ChartCardView.context.theme
				)
			}

		}

		/**
		 * Check whether the ChartCards in SCROLLABLE layout are peeking from start / end
		 *
		 * The return value is a Pair of boolean, the 1st is whether the first card
		 * is not fully visible, and the 2nd is whether any other card is not fully visible.
		 * In RTL layouts the two values are swapped.
		 */
		private fun fadeAtStartOrEnd(): Pair<Boolean, Boolean> {
			var viewAtStart = false
			var viewAtEnd = false
			val childCount = this.childCount
			// Find out if the boundaries of the cards are visible
			for (itemIndex in 0 until childCount) {
				val child = this.getChildAt(itemIndex)
				if (child != null) {
					// With both flags true, this asks whether the child is completely visible. Any
					// child cut off by the edge counts as peeking.
					if (!isViewPartiallyVisible(
							child,
							true,
							true
						)
					) {
						// Child index 0 is the first attached child, not adapter position 0. Once
						// scrolled, it is whichever card is currently first on screen.
						if (itemIndex != 0) {
							// a card other than the first one is not fully visible
							viewAtEnd = true
						} else {
							// the first card is not fully visible
							viewAtStart = true
						}
					}
				}
			}
			// Callers read the pair as (start, end) in reading order, so in RTL the two physical
			// sides are swapped.
			return if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
				Pair(viewAtEnd, viewAtStart)
			} else {
				Pair(viewAtStart, viewAtEnd)
			}
		}

		override fun scrollHorizontallyBy(
			dx: Int,
			recycler: RecyclerView.Recycler,
			state: RecyclerView.State
		): Int {
			val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
			// The gradient is re-evaluated after every horizontal scroll step so it follows which
			// cards are cut off.
			updateChildrenAlpha()
			return scrolled
		}

		override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
			super.onLayoutChildren(recycler, state)
			// The gradient is also refreshed after each layout pass, so the first frame already
			// shows the correct edges.
			updateChildrenAlpha()
		}

		fun setPartialChildGradient(gradient: Int) {
			partialChildGradient = gradient
			// Re-tint the gradients with the new color.
			partialChildLeftGradient?.setTint(gradient)
			partialChildRightGradient?.setTint(gradient)
			partialChildBothEndsGradient?.setTint(gradient)
		}
	}

	companion object {
		/*
	 * BaseCard & ScrollableCard are the available ChartCard layout types.
	 */
		private const val BASECARD = 0
		/**
		 * This value must match the literal 1 that setViewLayoutManager checks.
		 */
		private const val SCROLLABLECARD = 1

		/**
		 * Constants to define the width thresholds in dp of the layout.
		 */
		const val MEDIUM_WIDTH: Int = 600
		/**
		 * These widths are in dp and are compared against the screen width in screenType.
		 */
		const val LARGE_WIDTH: Int = 840

		/**
		 * Screen type for device - Small is mobile phone.
		 */
		private const val SMALL = 1

		/**
		 * Screen type for device - Medium is tablet.
		 */
		private const val MEDIUM = 2

		/**
		 * Screen type for device - Large screen.
		 */
		private const val LARGE = 3

		/**
		 * This is the fallback when the maxCharacterCountXLabel attribute is not given.
		 */
		private const val MAX_CHARACTER_COUNT_XLABEL = 5
	}
}
