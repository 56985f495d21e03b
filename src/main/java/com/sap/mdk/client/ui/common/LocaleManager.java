package com.sap.mdk.client.ui.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Class to set the current locale on the client.
 */
public class LocaleManager {

    /**
     * Preference key for the chosen language; getLanguage treats a missing key as "no language
     * chosen".
     */
    private static final String LANGUAGE_KEY = "CHOOSE_LANGUAGE";

    /**
     * Updates the context to the current language.
     * @param pContext The context
     * @return Updated context for the current language.
     */
    public static Context setLocale(Context pContext) {
        String language = getLanguage(pContext);
        // With no stored language, the context is returned unchanged and keeps the device locale.
        if (language != null) {
            return updateResources(pContext, language);
        }
        return pContext;
    }

    /**
     * Updates the context to the new language and persists it.
     * @param pContext The context
     * @param pLanguage The new language
     * @return Updated context for the current language.
     */
    public static Context setNewLocale(Context pContext, String pLanguage) {
        persistLanguage(pContext, pLanguage);
        return updateResources(pContext, pLanguage);
    }

    /**
     * Updates the context to the new Locale and persists it.
     * @param pContext The context
     * @param pLocale The new Locale
     * @return Updated context for the current language.
     */
    public static Context setNewLocale(Context pContext, Locale pLocale) {
        // From API 21 the full tag is stored, e.g. "pt-BR", keeping the region; older versions
        // store only the language code.
        if (Build.VERSION.SDK_INT >= 21) {
            persistLanguage(pContext, pLocale.toLanguageTag());
        } else {
            persistLanguage(pContext, pLocale.getLanguage());
        }
        return updateResources(pContext, pLocale);
    }

    /**
     * Returns the current saved language.
     * @param pContext The context.
     * @return The saved language.
     */
    public static String getLanguage(Context pContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        Locale locale = getLocale(pContext.getResources());
        // Returns null instead of the device locale, so callers can tell whether a language was
        // ever chosen.
        if (!prefs.contains(LANGUAGE_KEY)) {
            return null;
        }
        return prefs.getString(LANGUAGE_KEY, locale.toString());
    }

    /**
     * Stores the language.
     * @param pContext The context.
     * @param pLanguage The language;
     */
    private static void persistLanguage(Context pContext, String pLanguage) {
        // commit() writes synchronously, so the value is saved before the resources are updated
        // and the new context is returned.
        PreferenceManager.getDefaultSharedPreferences(pContext).edit().putString(LANGUAGE_KEY, pLanguage).commit();
    }

    /**
     * Updates the context to the given language.
     * @param pContext The context.
     * @param pLanguage The language.
     * @return Context updated context for the given language.
     */
    private static Context updateResources(Context pContext, String pLanguage) {
        Locale locale;
        // Hyphenated values are language tags as stored on API 21+, e.g. "pt-BR"; plain codes such
        // as "de" use the constructor.
        if (pLanguage.contains("-")) {
            locale = Locale.forLanguageTag(pLanguage);
        } else {
            locale = new Locale(pLanguage);
        }
        Locale.setDefault(locale);
        return updateResources(pContext, locale);
    }

    /**
     * Updates the context for the given Locale.
     * @param pContext The context
     * @param pLocale The Locale.
     * @return Updated context for the given language.
     */
    private static Context updateResources(Context pContext, Locale pLocale) {
        Resources res = pContext.getResources();
        Configuration configuration = new Configuration(res.getConfiguration());
        DisplayMetrics metrics = res.getDisplayMetrics();
        // scaledDensity is derived again from density and the current font scale before the
        // metrics are passed to updateConfiguration.
        metrics.scaledDensity = metrics.density * configuration.fontScale;
        Context updatedContext = pContext;
        Locale.setDefault(pLocale);
        // On API 17+ a new context with the locale is returned and the passed context's resources
        // are also updated; earlier versions only update in place and return the same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(pLocale);
            updatedContext = pContext.createConfigurationContext(configuration);
            res.updateConfiguration(configuration, metrics);
        } else {
            configuration.locale = pLocale;
            res.updateConfiguration(configuration, metrics);
        }
        return updatedContext;
    }

    /**
     * Returns the current Locale.
     * @param res The resources.
     * @return The Locale.
     */
    @SuppressWarnings("deprecation")
    public static Locale getLocale(Resources res) {
        Configuration config = res.getConfiguration();
        // From API 24 the configuration holds a locale list; its first entry is the primary
        // locale.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

    /**
     * Returns the saved Locale.
     * @param context Current context
     * @return The saved Locale.
     */
    public static Locale getSavedLocale(Context context) {
        String language = getLanguage(context);
        // Without a saved language, the locale currently in the resources is returned.
        if (language == null) {
            return getLocale(context.getResources());
        }
        return language.contains("-") ? Locale.forLanguageTag(language) : new Locale(language);
    }
}
