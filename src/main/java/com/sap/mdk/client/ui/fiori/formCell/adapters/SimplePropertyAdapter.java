/*
 * Binds a SimplePropertyFormCell to a SimplePropertyModel: value, hint, editability, input type
 * and secondary action. With a barcode secondary action, a click records the cell statically and
 * starts the QR code reader for a result with REQUEST_CODE; onReceiveScanningResult later writes
 * the pending barcode's display value into that cell. An editor action listener moves focus to the
 * next editable field below, or hides the keyboard when none is found. For signed decimal input,
 * fillCell picks a key listener from the API level, the default keyboard and the locale's decimal
 * separator, and installs a filter that rejects edits leaving a malformed number. Subclasses reuse
 * applyStyles and fillCell.
 */
package com.sap.mdk.client.ui.fiori.formCell.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.vision.barcode.Barcode;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.cloud.mobile.onboarding.qrcodereader.QRCodeReaderSettings;
import com.sap.cloud.mobile.onboarding.qrcodereader.google.QRCodeReaderActivity;
import com.sap.mdk.client.ui.fiori.barcodescanner.QRCodeReaderActionHandlerImpl;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.IFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.defaultStyles.SimplePropertyFormCellDefaultStyle;
import com.sap.mdk.client.ui.fiori.formCell.models.BaseFormCellModel;
import com.sap.mdk.client.ui.fiori.formCell.models.SimplePropertyModel;
import com.sap.mdk.client.ui.styling.StylingHelper;

import org.json.JSONObject;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimplePropertyAdapter extends BaseFormCellAdapter {
    /**
     * Static, so one default style snapshot, captured by saveDefaultStyle, is shared by every
     * instance of this class.
     */
    protected static IFormCellDefaultStyle _defaultStyle;
    public final static short REQUEST_CODE = 100;

    /**
     * Passing this empty array to setFilters removes every input filter from the value view.
     */
    private final static InputFilter[] NO_FILTERS = new InputFilter[0];

    /**
     * Cell waiting for a barcode; set when the scan starts and cleared once a barcode is
     * delivered.
     */
    private static SimplePropertyFormCell _scanningSimplePropertyCell;

    public SimplePropertyAdapter(@NonNull BaseFormCellModel model){
        super(model);
    }

    @Override
    public void applyStyles(@NonNull final FormCell cell) {
        super.applyStyles(cell);
        SimplePropertyFormCell simplePropertyCell = (SimplePropertyFormCell) cell;
        String keyVariantAttrs = _model.getStyle("Caption");
        String valueVariantAttrs = _model.getStyle("Value");

        // The key style is marked as overridden only when applying the Caption variant returns
        // non-null.
        if(StylingHelper.applyStyle(simplePropertyCell.getKeyView(), keyVariantAttrs)!= null) {
            simplePropertyCell.setOverrideKeyStyle(true);
        }
        StylingHelper.applyStyle(simplePropertyCell.getValueView(), valueVariantAttrs);
    }

    @Override
    protected void saveDefaultStyle(@NonNull FormCell cell) {
        _defaultStyle = createDefaultStyle((SimplePropertyFormCell)cell);
    }

    @NonNull
    protected SimplePropertyFormCellDefaultStyle createDefaultStyle(@NonNull SimplePropertyFormCell cell) {
        return new SimplePropertyFormCellDefaultStyle(cell);
    }

    @Override
    protected IFormCellDefaultStyle getDefaultStyle() {
        return _defaultStyle;
    }

    @Override
    public FormCell fillCell(@NonNull FormCell cell) {
        super.fillCell(cell);

        SimplePropertyModel model = (SimplePropertyModel)_model;
        final SimplePropertyFormCell simpleProp = (SimplePropertyFormCell) cell;

        /* Signature cells are filled by SignatureCaptureAdapter, so their value is left untouched here */
        if (model.widgetType() == FormCell.WidgetType.SIGNATURE_CAPTURE_CELL) {
            return cell;
        }

        // If this cell was earlier filled for signed decimal input, the decimal filter installed
        // below would otherwise remain on a view now using another input type.
        if (simpleProp.getValueView() != null && simpleProp.getValueView().getFilters() != null && model.inputType() != (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED)) {
            simpleProp.getValueView().setFilters(NO_FILTERS);
        }
        simpleProp.setValue(model.value());
        simpleProp.setHint(model.placeHolder());
        simpleProp.setFocusable(model.isEditable());
        simpleProp.setValueInputType(model.inputType());
        simpleProp.setSecondaryActionType(model.alternateInput());
        simpleProp.setEditable(model.isEditable());
        // Only the BARCODE action gets a click listener here; other secondary action types get
        // none from this method.
        if (model.alternateInput() == SimplePropertyFormCell.SecondaryActionType.BARCODE) {
            simpleProp.setSecondaryActionOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Recorded before launching so onReceiveScanningResult knows which cell
                    // receives the scanned value.
                    _scanningSimplePropertyCell = simpleProp;
                    Intent intent = new Intent(view.getContext(), QRCodeReaderActivity.class);
                    QRCodeReaderSettings settings = new QRCodeReaderSettings();
                    settings.setAutoFocus(true);
                    settings.setSkipConfirmScreen(true);
                    settings.setBarcodeFormat(Barcode.ALL_FORMATS);
                    settings.saveToIntent(intent);
                    Activity activity = Utility.findActivity(view.getContext());
                    if (activity != null) {
                        activity.startActivityForResult(intent, REQUEST_CODE);
                    }
                }
            });
        }

        if(simpleProp.getValueView() != null) {
            simpleProp.getValueView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Every action except DONE, such as NEXT, is consumed here; DONE returns false
                    // so the default handling runs.
                    if(actionId != EditorInfo.IME_ACTION_DONE) {
                        View currentFocusedView = textView;
                        boolean nextFocusItemFound = false;

                        // Each pass searches downward from the last view found. An editable
                        // SimplePropertyFormCell or a TextView with a key listener receives focus;
                        // non-editable cells and other views are stepped over. The loop ends when
                        // focusSearch finds nothing further.
                        while (true) {
                            currentFocusedView = currentFocusedView.focusSearch(View.FOCUS_DOWN);
                            if (currentFocusedView != null) {
                                if (currentFocusedView instanceof SimplePropertyFormCell) {
                                    if (((SimplePropertyFormCell) currentFocusedView).isEditable()) {
                                        currentFocusedView.requestFocus(View.FOCUS_DOWN);
                                        nextFocusItemFound = true;
                                        break;
                                    }
                                } else if (currentFocusedView instanceof TextView && ((TextView) currentFocusedView).getKeyListener() != null) {
                                    currentFocusedView.requestFocus(View.FOCUS_DOWN);
                                    nextFocusItemFound = true;
                                    break;
                                } else {
                                    // Other views will go through without actions, for example, the section header
                                }
                            }
                            if (currentFocusedView == null) {
                                break;
                            }
                        }

                        // With no further input field below, the soft keyboard is hidden instead
                        // of moving focus.
                        if (!nextFocusItemFound) {
                            // close keyboard
                            InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null && imm.isActive(textView)) {
                                imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        /*
         *  Set up key listeners and filters for signed decimal input, depending on the keyboard and the locale.
         */
        if (simpleProp.getValueView() != null && simpleProp.getValueView().getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED)) {
            String deafultKeyBoardInputMethod = Settings.Secure.getString(simpleProp.getValueView().getContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
            // True when the symbols are unavailable or the separator is a comma; for example a
            // German locale gives true and a US locale gives false.
            boolean isDecimalSeparatorComma = (symbols == null || symbols.getDecimalSeparator() == ',');
            // DigitsKeyListener(Locale, boolean, boolean) exists only from API 26 on, hence the
            // separate branch for older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean setKeyListenerSuccessfully = false;
                if (deafultKeyBoardInputMethod != null && !deafultKeyBoardInputMethod.equals("")) {
                    // For a keyboard whose id does not contain "samsung", the listener also
                    // reports the signed decimal input type; with a Samsung keyboard or none, the
                    // listener in the block below is used instead.
                    if (!deafultKeyBoardInputMethod.toLowerCase().contains("samsung")) {
                        simpleProp.getValueView().setKeyListener(new DigitsKeyListener(Locale.getDefault(), true, true) {
                            @Override
                            public int getInputType() {
                                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
                            }
                            @Override
                            public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int destStart, int destEnd) {
                                // Accept input unchanged; validation is done by the InputFilter set below
                                return null;
                            }
                        });
                        setKeyListenerSuccessfully = true;
                    }
                }
                if (!setKeyListenerSuccessfully) {
                    /*
                     * Used when there is no default input method or it is a Samsung keyboard.
                     */
                    simpleProp.getValueView().setKeyListener(new DigitsKeyListener(Locale.getDefault(), true, true) {
                        @Override
                        public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int destStart, int destEnd) {
                            // Accept input unchanged; validation is done by the InputFilter set below
                            return null;
                        }
                    });
                }
                // On API 26 and later the decimal filter is always installed, allowing a comma
                // only when the locale uses one.
                simpleProp.getValueView().setFilters(new InputFilter[]{_getFilter(isDecimalSeparatorComma)});
            } else {
                // Below API 26 there are four cases: Samsung keyboard with comma locale gets a
                // listener reporting plain text input plus the filter; Samsung with a dot locale
                // is left as is; other keyboards with a comma locale get a listener accepting
                // digits, '-', ',' and '.' plus the filter; other keyboards with a dot locale are
                // left as is.
                boolean isSamsung = false;
                if (deafultKeyBoardInputMethod != null && !deafultKeyBoardInputMethod.equals("")) {
                    if (deafultKeyBoardInputMethod.toLowerCase().contains("samsung")) {
                        if (isDecimalSeparatorComma) {
                            simpleProp.getValueView().setKeyListener(new DigitsKeyListener(true, true) {
                                @Override
                                public int getInputType() {
                                    return InputType.TYPE_CLASS_TEXT;
                                }
                                @Override
                                public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int destStart, int destEnd) {
                                    return null;
                                }
                            });
                            simpleProp.getValueView().setFilters(new InputFilter[]{_getFilter(isDecimalSeparatorComma)});

                            /*
                             * The filter is already set, so the generic branch below is skipped.
                             */
                            isDecimalSeparatorComma = false;
                        }
                        isSamsung = true;
                    }
                }
                if (!isSamsung) {
                    if (isDecimalSeparatorComma) {
                        simpleProp.getValueView().setKeyListener(new DigitsKeyListener(true, true) {
                            @Override
                            protected char[] getAcceptedChars() {
                                return new char[] {
                                        '0', '1', '2', '3', '4',
                                        '5', '6', '7', '8', '9',
                                        '-', ',', '.'
                                };
                            }
                        });
                        simpleProp.getValueView().setFilters(new InputFilter[]{_getFilter(isDecimalSeparatorComma)});
                    }
                }
            }
        }
        // The width of Form Cell should always be equal to the Form Cell Container
        simpleProp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        return cell;
    }

    /**
     * Does nothing when no scan is pending. When the reader has no pending barcode, the cell stays
     * recorded so a later result can still fill it.
     */
    public static void onReceiveScanningResult(int requestCode, int resultCode, @Nullable Intent data, Context context) {
        if (_scanningSimplePropertyCell == null) {
            return;
        }
        Barcode barcode = QRCodeReaderActionHandlerImpl.pendingBarcode();
        if (barcode != null) {
            _scanningSimplePropertyCell.setValue(barcode.displayValue);
            _scanningSimplePropertyCell = null;
        }
    }

    /**
     * Builds the text the edit would produce (text before dstart, the inserted chars, then text
     * after dend) and matches it against a signed decimal pattern; returning "" rejects the edit
     * and null keeps it. Example: "12" plus "." at the end gives "12." and is kept, while "12"
     * plus "-" gives "12-" and is rejected. The comma pattern accepts "1,5" but not "1,5.2", and a
     * lone "-" matches both.
     */
    private InputFilter _getFilter(final boolean isDecimalSeparatorComma) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String result = null;
                String patternString = "";
                Pattern mPattern;
                Matcher mMatcher;
                // Pure deletions have an empty source range and are always accepted.
                if (end > start) {
                    String destinationString = dest.toString();
                    String resultingTxt = destinationString.substring(0, dstart) + source.subSequence(start, end) + destinationString.substring(dend);

                    if (isDecimalSeparatorComma) {
                        patternString = "^\\-?(\\d*|\\d*\\.\\d*|\\d*\\,\\d*)$";
                    } else {
                        patternString = "^\\-?(\\d*|\\d*\\.\\d*)$";
                    }
                    mPattern = Pattern.compile(patternString);
                    mMatcher = mPattern.matcher(resultingTxt);
                    if (!mMatcher.matches()) {
                        result = "";
                    }
                }

                return result;
            }
        };
    }
}
