package com.sap.cloud.mobile.foundation.clientresources;

/**
 * Properties of a resource bundle.
 *
 * @see ClientResources
 */
public class ResourceBundle {

    /**
     * Set only through the constructor and never changed afterwards. ClientResources fills one
     * instance from each entry of the "ResourceBundles" list.
     */
    private String bundleName = null;
    private String bundleVersion = null;
    private String bundleExtention = null;
    private boolean isDefault;

    /**
     * No argument is checked; the fields hold whatever is passed, including null.
     */
    public ResourceBundle(String bundleName, String bundleVersion, String bundleExtention, boolean isDefault) {
        this.bundleName = bundleName;
        this.bundleVersion = bundleVersion;
        this.bundleExtention = bundleExtention;
        this.isDefault = isDefault;
    }

    /**
     * Returns the name of the application resource bundle.
     * 
     * @return The application resource bundle name.
     */
    public String getBundleName() {
        return bundleName;
    }

    /**
     * Returns the version of the application resource bundle.
     * 
     * @return The application resource bundle version.
     */
    public String getBundleVersion() {
        return bundleVersion;
    }

    /**
     * Returns the application resource bundle extension name.
     * 
     * @return The application resource bundle extension name.
     */
    public String getBundleExtension() {
        return bundleExtention;
    }

    /**
     * Checks to see if this is a default resource bundle.
     * 
     * @return true if this is the default resource bundle.
     */
    public boolean isDefault() {
        return isDefault;
    }
}
