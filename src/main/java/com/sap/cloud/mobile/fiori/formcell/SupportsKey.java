package com.sap.cloud.mobile.fiori.formcell;

/**
 * A form cell with a key (label) line.
 */
public interface SupportsKey {

    CharSequence getKey();

    void setKey(CharSequence key);

    void setKeyTextAppearance(int resId);
}
