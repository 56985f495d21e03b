/*
 * Checks that LocaleManager saves the chosen language and returns contexts configured for it. When
 * setLocale is called on the app later, it applies the saved locale again, country included.
 */
package com.sap.mdk.client.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleManagerTest {
    @Test
    public void chosenLanguageIsKeptAndAppliedToLaterContexts() {
        Context app = RuntimeEnvironment.getApplication();
        assertNull(LocaleManager.getLanguage(app));
        // With no saved language, setLocale returns the very context it was given.
        assertSame(app, LocaleManager.setLocale(app));

        Context german = LocaleManager.setNewLocale(app, "de");
        assertEquals(Locale.GERMAN, LocaleManager.getLocale(german.getResources()));
        assertEquals("de", LocaleManager.getLanguage(app));

        LocaleManager.setNewLocale(app, new Locale("pt", "BR"));
        // setLocale now applies the saved pt-BR locale, as it would after a restart.
        Context restarted = LocaleManager.setLocale(app);
        assertEquals(new Locale("pt", "BR"), LocaleManager.getLocale(restarted.getResources()));
        assertEquals(new Locale("pt", "BR"), LocaleManager.getSavedLocale(app));
    }
}
