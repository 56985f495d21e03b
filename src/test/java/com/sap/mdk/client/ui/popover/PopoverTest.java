/*
 * Checks the popover that Popover.getInstance shows as a DialogFragment tagged "Popover" next to
 * an anchor button. Item visibility, the title, window capture protection and the press callback
 * all come from the JSON configuration. Each pressed item's onPress string reaches the callback
 * only after the dialog has closed, even when the dialog was rebuilt by an activity recreation. A
 * second popover replaces the first one.
 */
package com.sap.mdk.client.ui.popover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.sap.mdk.client.ui.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopoverTest {
    /**
     * The keys are unquoted and the strings use single quotes, which org.json's lenient parser
     * accepts. Of the three items, the hidden one is dropped and the disabled one still gets a
     * row, so the list has two rows and row 0 is Edit.
     */
    private static final String MENU = "{title:'Actions', items:["
            + "{title:'Hidden', visible:false, onPress:'/Actions/Hidden.action'},"
            + "{title:'Edit', onPress:'/Actions/Edit.action'},"
            + "{title:'Delete', enabled:false, onPress:'/Actions/Delete.action'}]}";

    /**
     * The button becomes the content view so the anchor is attached to a window. Idling the main
     * looper lets the fragment transaction run before the fragment is looked up by its tag.
     */
    private static DialogFragment show(AppCompatActivity activity, String config, List<Object> pressed) throws Exception {
        Button anchor = new Button(activity);
        activity.setContentView(anchor);
        Popover.getInstance().showPopover(new JSONObject(config), anchor, pressed::add, activity);
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Popover");
    }

    @Test
    public void pressedItemReachesTheCallbackAfterTheDialogCloses() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        List<Object> pressed = new ArrayList<>();
        DialogFragment dialog = show(activity, MENU, pressed);

        assertEquals("Actions", ((TextView) dialog.getView().findViewById(R.id.popoverTitle)).getText().toString());
        ListView list = dialog.getView().findViewById(R.id.popoverList);
        assertEquals(2, list.getAdapter().getCount());
        // Without a screenSharing setting the dialog window carries FLAG_SECURE, so its contents
        // are kept out of screenshots.
        assertTrue((dialog.getDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // Position 0 is Edit because the hidden first item has no row; a null view is enough for
        // the list's click dispatch.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        // The callback only fires after the dialog has been dismissed, so the looper must run
        // before pressed is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("/Actions/Edit.action"), pressed);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aPickInTheDialogRecreatedAfterARotationClosesIt() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        List<Object> pressed = new ArrayList<>();
        show(controller.get(), MENU, pressed);
        // Recreation destroys the activity and the fragment manager restores the dialog. The old
        // reference is stale, so the dialog is looked up again in the new activity.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("Popover");

        ListView list = dialog.getView().findViewById(R.id.popoverList);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        // The press still reaches the list captured before the rotation.
        assertEquals(List.of("/Actions/Edit.action"), pressed);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void screenSharingLeavesTheWindowCapturableAndANewPopoverReplacesTheOld() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        DialogFragment first = show(activity, MENU, new ArrayList<>());
        // The second configuration has a message but no title, and screenSharing set to true.
        DialogFragment second = show(activity, "{message:'Pick one', screenSharing:true, items:[{title:'Only'}]}", new ArrayList<>());

        // Showing the second popover removed the first from the fragment manager.
        assertFalse(first.isAdded());
        // Without a title, the title view is hidden entirely rather than left empty.
        assertEquals(TextView.GONE, second.getView().findViewById(R.id.popoverTitle).getVisibility());
        // screenSharing true leaves FLAG_SECURE unset, so the window can be captured.
        assertEquals(0, second.getDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }
}
