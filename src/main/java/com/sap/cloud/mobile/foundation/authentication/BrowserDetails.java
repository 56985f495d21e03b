/*
 * Built in one of two ways. From an installed package, it asks the package manager for the version
 * and signing certificates and hashes each certificate. From a static factory, it fixes a package
 * name and one stored signature, with no version. The getters return the stored values, and the
 * signature getter returns the array itself rather than a copy.
 */
package com.sap.cloud.mobile.foundation.authentication;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * A browser's package name, signing certificates and version. The signatures are the SHA-512
 * hashes of the signing certificates, Base64 (URL safe) encoded; a null version matches any
 * version when the details are a whitelist entry.
 */
public class BrowserDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String packageName;
    private final String[] signatures;
    private final String version;

    /**
     * Used only by the factories: one signature and a null version.
     */
    private BrowserDetails(String packageName, String signature) {
        this.packageName = packageName;
        this.signatures = new String[]{signature};
        this.version = null;
    }

    /**
     * The details of an installed browser.
     *
     * @param resolveInfo the browser's activity resolving a web URL
     * @param context     the context to query the package manager with
     */
    public BrowserDetails(ResolveInfo resolveInfo, Context context) {
        packageName = resolveInfo.activityInfo.packageName;
        // Starts empty, so a package without signatures gives an empty array rather than null.
        String[] hashes = new String[0];
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            versionName = packageInfo.versionName;
            if (packageInfo.signatures != null) {
                hashes = new String[packageInfo.signatures.length];
                // One digest serves every certificate, because digest() resets it after each hash.
                MessageDigest digest = MessageDigest.getInstance("SHA-512");
                for (int i = 0; i < hashes.length; i++) {
                    Signature signature = packageInfo.signatures[i];
                    // URL_SAFE uses - and _ in place of + and /, and NO_WRAP adds no line breaks.
                    // This gives one line per hash, in the same form as the factory entries.
                    hashes[i] = Base64.encodeToString(digest.digest(signature.toByteArray()), Base64.URL_SAFE | Base64.NO_WRAP);
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // On failure no signatures are kept. A missing package also leaves the version null,
            // while a missing SHA-512 keeps the version name already read.
            hashes = new String[0];
        }
        signatures = hashes;
        version = versionName;
    }

    public static BrowserDetails chrome() {
        return new BrowserDetails("com.android.chrome",
                "7fmduHKTdHHrlMvldlEqAIlSfii1tl35bxj1OXN5Ve8c4lU6URVu4xtSHc3BVZxS6WWJnxMDhIfQN0N0K2NDJg==");
    }

    public static BrowserDetails firefox() {
        return new BrowserDetails("org.mozilla.firefox",
                "2gCe6pR_AO_Q2Vu8Iep-4AsiKNnUHQxu0FaDHO_qa178GByKybdT_BuE8_dYk99G5Uvx_gdONXAOO2EaXidpVQ==");
    }

    public static BrowserDetails samsungBrowser() {
        return new BrowserDetails("com.sec.android.app.sbrowser",
                "ABi2fbt8vkzj7SJ8aD5jc4xJFTDFntdkMrYXL3itsvqY1QIw-dZozdop5rgKNxjbrQAd5nntAGpgh9w84O1Xgg==");
    }

    public static BrowserDetails edge() {
        return new BrowserDetails("com.microsoft.emmx",
                "Ivy-Rk6ztai_IudfbyUrSHugzRqAtHWslFvHT0PTvLMsEKLUIgv7ZZbVxygWy_M5mOPpfjZrd3vOx3t-cA6fVQ==");
    }

    public String getPackageName() {
        return packageName;
    }

    public String[] getSignatures() {
        return signatures;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // For example, "pkg [h1, h2] 1.0", or "pkg [] null" when the lookup failed.
        return packageName + " " + Arrays.toString(signatures) + " " + version;
    }
}
