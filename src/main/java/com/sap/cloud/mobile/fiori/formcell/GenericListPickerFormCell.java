package com.sap.cloud.mobile.fiori.formcell;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.StyleRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sap.cloud.mobile.fiori.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The GenericListPickerFormCell component is a form cell that can be utilized
 * in any GenericListPickerFormCell application. The GenericListPickerFormCell
 * component comprises of title (optional), GenericListPickerFormCell form cell
 * placeholder, value display section, error message (optional).
 */
@SuppressWarnings({"WeakerAccess", "UnusedDeclaration", "AccessStaticViaInstance"})
public class GenericListPickerFormCell<V extends View, T extends Serializable> extends FormCellMetadataLayout implements FormCell<List<T>>, SupportsKey, InlineValidation {

    //Elements from this widget build
    private final List<T> mSelections;
    private TextView mSelectedText;

    //User preference attributes
    private boolean mSingleSelect;

    private boolean mLeftToRight = true; //left-to-right is true, rtl is false

    private boolean mShowSelected = true;
    private boolean mClearSingleSelection = false;
    private boolean mDismissOnSingleSelection = false;

    // These initialisers call getResources(). This works because field initialisers run after the
    // superclass constructor has set up the context.
    private CharSequence mAllItemLabel = getResources().getString(R.string.filter_all_items);
    private CharSequence mSelectedItemLabel = getResources().getString(R.string.filter_selected_items);

    //Custom Layouts
    private Integer mLayoutRes = R.layout.picker_fragment_layout;
    private Integer mRecyclerViewId = R.id.filterList;

    //Constants for the values sent back and for setting up the picker.
    public static final String USER_DATA = "USER_DATA";
    public static final String SINGLE_SELECT_ON = "isSingleSelect";
    public static final String SELECTOR_ON_START = "isSelectorOnStart";
    public static final String SHOW_SELECTED = "SHOW_SELECTED_ITEM_SECTION";
    public static final String CLEAR_SINGLE_SELECTION = "CLEAR_SINGLE_SELECTION";
    public static final String DISMISS_ON_SINGLE_SELECTION = "DISMISS_ON_SINGLE_SELECTION";
    public static final String SELECTED_ITEM_LABEL = "LABEL_FOR_SELECTED_ITEM";
    public static final String ALL_ITEM_LABEL = "LABEL_FOR_ALL_ITEM";
    public static final String SELECTED_POS_OR_IDS = "IDS_FOR_SELECTED_ITEM";
    public static final String PICKER_LAYOUT = "PICKER_LAYOUT";
    public static final String RECYCLER_ID = "RECYCLER_ID";

    /**
     * Listener that can be used to pick up events when the underlying value has changed.
     */
    private CellValueChangeListener<List<T>> mListCellValueChangeListener;

    private GenericListPickerFormCellActivity<V, T> mListPickerActivity;
    private String mActivityTitle;

    //Receiver to bring back data
    private BroadcastReceiver mReceiver;

    //Logger for this file
    private static Logger sLogger = LoggerFactory.getLogger(GenericListPickerFormCell.class);

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public GenericListPickerFormCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLabelEnabled(true);
        // Must run before findViewById below and before adjustMargins, because both look up
        // children of this layout.
        inflate(getContext(), R.layout.fuilistpicker, this);

        mSelectedText = findViewById(R.id.selectedItem);
        setClickable(true);
        mSelections = new ArrayList<>();

        //Parse the attributes available
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GenericListPickerFormCell, 0, 0);
        // Only attributes present in the XML are visited. The setters below run only for values
        // the layout sets; everything else keeps its field default.
        int count = a.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.GenericListPickerFormCell_key) {
                setKey(a.getString(R.styleable.GenericListPickerFormCell_key));
            } else if (attr == R.styleable.GenericListPickerFormCell_displayValue) {
                setDisplayValue(a.getString(R.styleable.GenericListPickerFormCell_displayValue));
            } else if (attr == R.styleable.GenericListPickerFormCell_activityTitle) {
                setActivityTitle(a.getString(R.styleable.GenericListPickerFormCell_activityTitle));
            } else if (attr == R.styleable.GenericListPickerFormCell_isEditable) {
                setEditable(a.getBoolean(R.styleable.GenericListPickerFormCell_isEditable, true));
            } else if (attr == R.styleable.GenericListPickerFormCell_showSelected) {
                showSelected(a.getBoolean(R.styleable.GenericListPickerFormCell_showSelected, true));
            } else if (attr == R.styleable.GenericListPickerFormCell_clearSingleSelection) {
                setClearSingleSelection(a.getBoolean(R.styleable.GenericListPickerFormCell_clearSingleSelection, true));
            } else if (attr == R.styleable.GenericListPickerFormCell_dismissOnSingleSelection) {
                setDismissOnSingleSelection(a.getBoolean(R.styleable.GenericListPickerFormCell_dismissOnSingleSelection, false));
            } else if (attr == R.styleable.GenericListPickerFormCell_displayValueTextAppearance) {
                setDisplayValueTextAppearance(a.getResourceId(R.styleable.GenericListPickerFormCell_displayValueTextAppearance,
                        R.style.TextAppearance_Fiori_Body1));
            } else if (attr == R.styleable.GenericListPickerFormCell_selectIcon) {
                setSelectIconDrawable(a.getResourceId(R.styleable.GenericListPickerFormCell_selectIcon, 0));
            } else if (attr == R.styleable.GenericListPickerFormCell_displayValueHint) {
                setDisplayValueHint(a.getString(attr));
            } else if (attr == R.styleable.GenericListPickerFormCell_android_enabled) {
                setEnabled(a.getBoolean(R.styleable.GenericListPickerFormCell_android_enabled, true));
            }
        }
        // Read the single-select attribute
        setSingleSelectOnly(a.getBoolean(R.styleable.GenericListPickerFormCell_singleSelectOnly, false));
        a.recycle();
        adjustMargins();

        // The lambda reads mGestureDetector only when a touch arrives, and that field, though
        // declared at the end of the class, is initialised before this constructor body runs. What
        // the listener returns decides whether the view's own touch handling, which fires the
        // click listener, still sees the event.
        setOnTouchListener((v, event) -> mGestureDetector.onTouchEvent(event));
    }

    public GenericListPickerFormCell(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Returns an ArrayList of the selections
     *
     * @return a copy of the selections
     */
    public List<T> getValue() {
        // Always returns a fresh ArrayList. startPickerActivity casts the result to ArrayList to
        // put it into the Intent.
        return new ArrayList<>(mSelections);
    }

    /**
     * Sets the selected items.
     *
     * @param newValue Set the selected values.
     */
    public void setValue(final List<T> newValue) {
        // A null list clears the selections and the text but does not notify the listener.
        // Non-null input, including an empty list, goes through notifyChangesAndUpdateDisplay with
        // the caller's list, not the stored copy.
        mSelections.clear();
        if (newValue != null) {
            mSelections.addAll(newValue);
            notifyChangesAndUpdateDisplay(newValue);
        } else
            setDisplayValue(null);
    }

    @Override
    public CellValueChangeListener<List<T>> getCellValueChangeListener() {
        return mListCellValueChangeListener;
    }

    @Override
    public void setCellValueChangeListener(CellValueChangeListener<List<T>> changeListener) {
        this.mListCellValueChangeListener = changeListener;
    }

    @Override
    public int getCellType() {
        // The value is the enum position, so reordering WidgetType changes it.
        return WidgetType.GENERIC_LISTPICKER.ordinal();
    }

    @Override
    public boolean isEditable() {
        // Editability is the enabled state; there is no separate flag.
        return isEnabled();
    }

    @Override
    public void setEditable(boolean editable) {
        setEnabled(editable);
    }

    @Override
    @Nullable
    public CharSequence getError() {
        return super.getError();
    }

    @Override
    public void setError(@Nullable CharSequence error) {
        super.setError(error);
    }

    @Override
    public void setErrorTextAppearance(@StyleRes int resId) {
        super.setErrorTextAppearance(resId);
    }

    @Override
    public boolean isErrorEnabled() {
        return super.isErrorEnabled();
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);
    }

    @Override
    @Nullable
    public TextView getErrorView() {
        // Returns null whenever the error area is disabled, even if an error text was set.
        return isErrorEnabled() ? mStatusView : null;
    }

    @Override
    public CharSequence getKey() {
        return this.getLabel();
    }

    @Override
    public void setKey(@Nullable CharSequence key) {
        this.setLabel(key);
    }

    @Override
    public void setKeyTextAppearance(@StyleRes int resid) {
        this.setLabelTextAppearance(resid);
    }

    public CharSequence getDisplayValue() {
        return mSelectedText.getText();
    }

    public void setDisplayValue(CharSequence value) {
        this.mSelectedText.setText(value);
    }

    /**
     * Fiori GenericListPickerFormCell supports a pickerActivity that can be used to retrieve the data and populate the adapter.
     *
     * @param listPickerActivity the view activity for fetching the data.
     */
    public void setPickerActivity(GenericListPickerFormCellActivity<V, T> listPickerActivity) {
        this.mListPickerActivity = listPickerActivity;
        if (listPickerActivity != null) {
            // The cell opens the picker only while an activity instance is set, and passing null
            // also removes the click listener. The instance supplies only its class and
            // saveData(); the picker itself is a new activity started from the Intent.
            setOnClickListener(v -> startPickerActivity());
        } else {
            setOnClickListener(null);
        }
    }

    /**
     * Fetch the GenericListPickerFormCell title for the Picker Activity
     *
     * @return String : currently set title for the activity.
     */
    public String getActivityTitle() {
        return mActivityTitle;
    }

    /**
     * Set the GenericListPickerFormCell title for use with the view Activity
     *
     * @param activityTitle text to set on the activity when invoked.
     */
    public void setActivityTitle(String activityTitle) {
        this.mActivityTitle = activityTitle;
    }

    /**
     * Convenience function for accessing the textview containing the GenericListPickerFormCell key string.
     *
     * @return the TextView displaying the key for the GenericListPickerFormCell
     */
    public TextView getKeyLabel() {
        return this.mLabelTextView;
    }

    /**
     * Convenience function for accessing the textview containing the GenericListPickerFormCell key value.
     *
     * @return the TextView displaying the selections for the GenericListPickerFormCell
     */
    public TextView getValueTextFieldView() {
        return this.mSelectedText;
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());
        // The cast holds because mSelections is always the ArrayList created in the constructor.
        bundle.putSerializable("selections", (ArrayList) mSelections);
        bundle.putCharSequence("displayText", getDisplayValue());
        return bundle;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            final Parcelable superState = bundle.getParcelable("super");
            if (superState != null) {
                super.onRestoreInstanceState(superState);
            }

            setValue((List<T>) bundle.getSerializable("selections"));
            setDisplayValue(bundle.getCharSequence("displayText"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Component supports both single-select and multi-select modes. This returns
     * the mode as set by the user.
     *
     * @return <b>true</b> operating in single-select mode.
     */
    public boolean isSingleSelectOnly() {
        return mSingleSelect;
    }

    /**
     * Set single-select mode for the lifetime of this component.
     *
     * @param singleSelect <b>true</b> for single-select mode.
     */
    public void setSingleSelectOnly(boolean singleSelect) {
        this.mSingleSelect = singleSelect;
    }

    /**
     * Set left to right marker for start position of the selector.
     * The value is inverted when the default locale is right-to-left.
     *
     * @param leftToRight <b>true</b> sets the marker to left-to-right (default).
     */
    public void setLeftToRight(boolean leftToRight) {
        // The locale is read at call time, and an RTL default locale flips the stored value. For
        // example, passing true there stores false. Later locale changes are not picked up until
        // this is called again.
        boolean isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        if (isRtl) {
            this.mLeftToRight = !leftToRight;
        } else
            this.mLeftToRight = leftToRight;
    }

    /**
     * Fiori GenericListPickerFormCell is equipped with an "Selected Items" Group that can be visible or hidden
     * as per user's requirement.
     * Allowed values : "true" and "false"
     *
     * @param showSelected <b>true</b> sets the selected items group to be visible
     */
    public void showSelected(boolean showSelected) {
        this.mShowSelected = showSelected;
    }

    /**
     * If Single selection is set to true and the selection cleared on the Activity
     * this tells the Activity to clear the old selection.
     *
     * @param clearSingleSelection <b>true</b> tells Activity to clear old select on a new selection.
     */
    public void setClearSingleSelection(boolean clearSingleSelection) {
        this.mClearSingleSelection = clearSingleSelection;
    }

    /**
     * Fiori GenericListPickerFormCell opens an Activity and activities may or may not perform
     * the "back" operation. If SingleSelect is true, we can opt to skip this option so as to enable
     * faster selections.
     *
     * @param dismissOnSingleSelection <b>true</b> enable dismiss on single select.
     */
    public void setDismissOnSingleSelection(boolean dismissOnSingleSelection) {
        this.mDismissOnSingleSelection = dismissOnSingleSelection;
    }

    /**
     * Set the label passed to the picker for the "all items" section.
     *
     * @param allItemLabel the label text
     */
    public void setAllItemLabel(CharSequence allItemLabel) {
        this.mAllItemLabel = allItemLabel;
    }

    /**
     * Set the label passed to the picker for the "selected items" section.
     *
     * @param selectedItemLabel the label text
     */
    public void setSelectedItemLabel(CharSequence selectedItemLabel) {
        this.mSelectedItemLabel = selectedItemLabel;
    }

    // Notifies the listener and shows its text, or a comma-separated list when no listener is set
    private void notifyChangesAndUpdateDisplay(List<T> selections) {
        if (mListCellValueChangeListener != null) {
            // The listener is told first and then supplies the display text. Whatever it returns,
            // null included, replaces the text.
            mListCellValueChangeListener.cellChangeHandler(selections);
            this.setDisplayValue(mListCellValueChangeListener.updatedDisplayText(selections));
        } else {
            // With no listener the items are joined by their toString; for example [a, b, c] gives
            // "a,b,c" once the trailing comma is cut. An empty list sets null, so the hint shows.
            StringBuilder sb = new StringBuilder();
            for (T s : selections) {
                sb.append(s);
                sb.append(",");
            }
            if (sb.length() > 0)
                this.setDisplayValue(sb.subSequence(0, sb.length() - 1));
            else
                this.setDisplayValue(null);
        }
    }

    private void adjustMargins() {
        int topMargin = (int) getResources().getDimension(R.dimen.list_picker_formcell_margin_top);
        int sideMargin = (int) getResources().getDimension(R.dimen.formcell_margin_std);

        //Adjust the margins for Label
        if (shouldLayout(this.mLabelTextView)) {
            // New params are copied from the existing ones, so width and height are kept and only
            // the margins change.
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(mLabelTextView.getLayoutParams());
            l.topMargin = topMargin;
            l.leftMargin = sideMargin;
            l.rightMargin = sideMargin;
            mLabelTextView.setLayoutParams(l);
        }

        //Adjust the margins for Value and Error / ListPicker Button
        boolean hideStatus = shouldLayout(mStatusView);
        View buttonLayout = findViewById(R.id.layout);

        if (shouldLayout(buttonLayout)) {
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(buttonLayout.getLayoutParams());
            l.leftMargin = sideMargin;
            l.rightMargin = sideMargin;
            l.topMargin = (int) getResources().getDimension(R.dimen.list_picker_formcell_margin_4);
            if (hideStatus)
                l.bottomMargin = 0;
            else
                l.bottomMargin = (int) getResources().getDimension(R.dimen.list_picker_formcell_margin_bottom);
            buttonLayout.setLayoutParams(l);
        }

        if (hideStatus) {
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(mStatusView.getLayoutParams());
            l.topMargin = (int) getResources().getDimension(R.dimen.list_picker_formcell_margin_4);
            l.bottomMargin = (int) getResources().getDimension(R.dimen.list_picker_formcell_error_margin_bottom);
            l.leftMargin = sideMargin;
            l.rightMargin = sideMargin;
            mStatusView.setLayoutParams(l);
        }
    }

    public void setSelectButtonColorTint(ColorStateList colorStates) {
        ImageButton b = findViewById(R.id.list_picker_img_button);
        b.setImageTintList(colorStates);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Margins are recomputed on every size change so they match whatever shouldLayout reports
        // at that time.
        adjustMargins();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setSelectIconDrawable(@DrawableRes int icon) {
        ImageButton b = findViewById(R.id.list_picker_img_button);
        b.setImageResource(icon);
    }

    public void setSelectIconDrawable(Drawable icon) {
        ImageButton b = findViewById(R.id.list_picker_img_button);
        b.setImageDrawable(icon);
    }

    // Intercepts down and up events so that the cell itself handles taps
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getAction();
        // Down and up events are always intercepted, so child views such as the icon button never
        // receive taps. The cell handles them through its own touch listener instead.
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || super.onInterceptTouchEvent(e);
    }

    public void setDisplayValueTextAppearance(@StyleRes int textAppearance) {
        this.mSelectedText.setTextAppearance(textAppearance);
    }

    public void setDisplayValueHint(CharSequence displayValueHint) {
        this.mSelectedText.setHint(displayValueHint);
    }

    public void setDisplayValueHint(int displayValueHint) {
        this.mSelectedText.setHint(displayValueHint);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        //Hide the Combo box button
        ImageButton btn = findViewById(R.id.list_picker_img_button);
        // INVISIBLE rather than GONE keeps the button's space, so the text does not shift when the
        // enabled state changes.
        if (btn != null)      // Sometimes setEnabled() is called before the layout is inflated
            btn.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    public void setLayoutRes(@LayoutRes int resLayoutId, @IdRes int resRecyclerViewId) {
        mLayoutRes = resLayoutId;
        mRecyclerViewId = resRecyclerViewId;
    }

    private void startPickerActivity() {
        //Set up the intent from the picker activity
        Intent intent = new Intent(getContext(), Objects.requireNonNull(mListPickerActivity).getClass());
        //Then add all of the extras from this activity to this form cell to the context
        ArrayList<T> selections = (ArrayList<T>) this.getValue();
        // Sent as a Serializable extra. T extends Serializable, so the whole list can travel in
        // the Intent.
        intent.putExtra(SELECTED_POS_OR_IDS, selections);
        intent.putExtra(SINGLE_SELECT_ON, this.mSingleSelect);
        intent.putExtra(SELECTOR_ON_START, this.mLeftToRight);
        intent.putExtra(SHOW_SELECTED, this.mShowSelected);
        intent.putExtra(ALL_ITEM_LABEL, this.mAllItemLabel);
        intent.putExtra(SELECTED_ITEM_LABEL, this.mSelectedItemLabel);
        // saveData() is evaluated at each launch, so the picker gets the data current at that
        // moment.
        intent.putExtra(USER_DATA, mListPickerActivity.saveData());
        intent.putExtra(CLEAR_SINGLE_SELECTION, this.mClearSingleSelection);
        intent.putExtra(DISMISS_ON_SINGLE_SELECTION, this.mDismissOnSingleSelection);
        if (mActivityTitle != null)
            intent.putExtra(String.valueOf(R.string.list_picker_activity_title), mActivityTitle);
        // Both fields start non-null and setLayoutRes only stores ints, so these extras are always
        // sent.
        if (mLayoutRes != null && mRecyclerViewId != null) {
            intent.putExtra(PICKER_LAYOUT, mLayoutRes);
            intent.putExtra(RECYCLER_ID, mRecyclerViewId);
        }
        //Register to receive the selections
        registerBroadcastListener();
        //Start the activity
        Activity in;
        // A ContextThemeWrapper is unwrapped one level only. Any other context throws
        // IllegalStateException, but only after the receiver above has been registered.
        if (getContext() instanceof Activity)
            in = (Activity) getContext();
        else if (getContext() instanceof ContextThemeWrapper)
        //noinspection CastToConcreteClass
            in = (Activity) ((ContextThemeWrapper) getContext()).getBaseContext();
        else
            throw new IllegalStateException("The provided Context cannot be cast to Activity.  No Activity will be started.");
        // Request code 10. In this class the selections arrive through the local broadcast
        // registered above.
        in.startActivityForResult(intent, 10);
        in.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void registerBroadcastListener() {
        // A new receiver is made on every launch. It acts only on broadcasts that carry extras;
        // one without extras is ignored and leaves it registered. After the first broadcast with
        // extras it applies the selections and unregisters itself.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle b = intent.getExtras();
                if (b != null) {
                    // Get extra data included in the Intent
                    List<T> selections = (List<T>) intent.getSerializableExtra(SELECTED_POS_OR_IDS);
                    GenericListPickerFormCell.this.setValue(selections);
                    // Unregister once the selections have been received
                    if (mReceiver != null)
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
                    sLogger.info("Broadcast receiver unregistered");
                }
            }
        };
        // The action string must match the one the picker activity broadcasts.
        // LocalBroadcastManager keeps delivery inside this app's process.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, new IntentFilter("fiori.list_picker_filter.items_selected"));
    }

    //Gesture detector used by the touch listener; it consumes single and double taps
    private final GestureDetector mGestureDetector = new GestureDetector(
            getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Reports double taps as handled.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Reports confirmed single taps as handled.
            return true;
        }
    });
}
