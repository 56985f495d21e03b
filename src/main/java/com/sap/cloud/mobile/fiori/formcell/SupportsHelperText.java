package com.sap.cloud.mobile.fiori.formcell;

/**
 * A form cell that shows a helper line below its value.
 */
public interface SupportsHelperText {

    CharSequence getHelperText();

    void setHelperText(CharSequence helperText);

    void setHelperTextAppearance(int resId);

    void setHelperEnabled(boolean enabled);
}
