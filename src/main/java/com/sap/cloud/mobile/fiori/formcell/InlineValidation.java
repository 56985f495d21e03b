package com.sap.cloud.mobile.fiori.formcell;

import android.widget.TextView;

/**
 * A form cell that shows an error line below its value.
 */
public interface InlineValidation {

    CharSequence getError();

    void setError(CharSequence error);

    void setErrorTextAppearance(int resId);

    void setErrorEnabled(boolean enabled);

    /**
     * The error line, null while errors are disabled.
     */
    TextView getErrorView();
}
