/*
 * Checks the scan icon of FioriSearchView. With scanning enabled on an expanded view, the icon is
 * found by its content description and starts QRCodeReaderActivity for a result carrying fixed
 * extras. Once a query has been typed, the icon is no longer visible.
 */
package com.sap.cloud.mobile.fiori.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.cloud.mobile.onboarding.qrcodereader.google.QRCodeReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FioriSearchViewTest {
    @Test
    public void scanButtonStartsReaderWhileQueryIsEmpty() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FioriSearchView search = new FioriSearchView(host);
        // Not iconified, so the test works with the view already expanded.
        search.setIconifiedByDefault(false);
        search.setScanEnabled(true);
        search.setScanIconContentDescription("Scan barcode");
        ArrayList<View> found = new ArrayList<>();
        // The content description set just above is how the icon is found; no view id is needed.
        search.findViewsWithText(found, "Scan barcode", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View scan = found.get(0);
        assertTrue(scan.getVisibility() == View.VISIBLE);

        scan.performClick();
        // The shadow records the activity started for a result instead of launching it.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // Expects request code 100, skip-confirm true and reader format 0, as the view puts them
        // in the intent.
        assertEquals(100, started.requestCode);
        assertEquals(QRCodeReaderActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("QRCodeSkipConfirmScreen", false));
        assertEquals(0, started.intent.getIntExtra("ReaderBarcodeFormat", -1));

        search.setQuery("pump", false);
        // A non-empty query takes the scan icon out of view.
        assertFalse(scan.getVisibility() == View.VISIBLE);
    }
}
