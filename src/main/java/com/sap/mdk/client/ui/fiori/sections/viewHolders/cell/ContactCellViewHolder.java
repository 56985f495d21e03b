/*
 * Binds contact cell data to a Fiori ContactCell, setting its text fields, an asynchronously
 * loaded detail image, its quick-action buttons and per-text styles. configureCell records the
 * bound data so that a late image callback can detect that the holder has since been rebound.
 * Activity items are mapped to contact actions, and supported ones get buttons in list order. Each
 * button opens a dial, email or SMS intent or an info dialog, or is disabled. Clicks on the cell
 * itself go to the section callback by adapter position.
 */
package com.sap.mdk.client.ui.fiori.sections.viewHolders.cell;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.sap.cloud.mobile.fiori.contact.ContactCell;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.common.ImageUtil;
import com.sap.mdk.client.ui.data.IData;
import com.sap.mdk.client.ui.data.sections.ContactCellData;
import com.sap.mdk.client.ui.fiori.common.ImageResponseHandlerImpl;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.styling.StylingHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContactCellViewHolder extends BaseCellViewHolder implements ISectionCellViewHolder {

    public ContactCellViewHolder(ContactCell contactCell, ISectionCallback callback) {
        super(contactCell, callback);
        _contactCell = contactCell;
        // The listener is only created when a callback exists; otherwise it stays null, and
        // setOnClickListener(null) in configureCell clears any listener.
        if(_callback != null) {
            _clickListener = v -> {
                int adapterPosition = getAdapterPosition();
                onPressCallback(adapterPosition, v);
            };
        }
    }

    @Override
    public void configureCell(final IData cellData) {
        // Rejects any other data type, including null, before casting.
        if (!(cellData instanceof ContactCellData)) {
            throw new IllegalArgumentException("Incorrect cell data");
        }


        ContactCellData data = (ContactCellData)cellData;
        // Stored so the asynchronous image callback can tell whether this holder was rebound to
        // other data before the image arrived.
        _boundData = data;
        // first release the one being held
        _contactCell.setPreserveDetailImageSpacing(false);
        _contactCell.setDetailImage(null);

        //asynch get detailImage
        if (data.hasDetailImage()) {
            ImageUtil.getImageDrawableAsynch(data.detailImage(), _contactCell.getContext(), false, null, new ImageResponseHandlerImpl() {

                    @Override
                    public void onSuccess(BitmapDrawable bitmapDrawable, String... extraData) {
                        // Reference comparison: if the holder was rebound meanwhile, _boundData
                        // differs and the late image is dropped; spacing is reserved only once a
                        // real bitmap is set.
                        if (_boundData == data && bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
                            _contactCell.setPreserveDetailImageSpacing(true);
                            _contactCell.setDetailImage(bitmapDrawable);
                        }
                    }
                }
            );
        }
        _contactCell.setHeadline(data.headline());
        _contactCell.setDescription(data.description());
        _contactCell.setLines(0);
        if(data.hasSubheadline()) {
            _contactCell.setSubheadline(data.subheadline());
        } else {
            // Cleared explicitly so a recycled cell does not keep the previous item's subheadline.
            _contactCell.setSubheadline(null);
        }
        configureContactActions(data);
        _contactCell.setOnClickListener(_clickListener);
        // With the selection style disabled, resource 0 removes the ripple background.
        if (!data.disableSelectionStyle()){
            _contactCell.setBackgroundResource(R.drawable.ripple);
        } else {
            _contactCell.setBackgroundResource(0);
        }

        configureCellStyles(data);
    }

    /**
     * Looks up a style class for each text part under the keys Headline, Subheadline and
     * Description.
     */
    private void configureCellStyles(@NonNull ContactCellData data) {       
        // apply style
        JSONObject styleJSON = data.styles();

        // Set header paint
        configureTextPaint(_contactCell.getHeadlinePaint(), styleJSON, "Headline");

        // Set subheadline paint
        configureTextPaint(_contactCell.getSubheadlinePaint(), styleJSON,"Subheadline");

        // Set description paint
        configureTextPaint(_contactCell.getDescriptionPaint(), styleJSON,"Description");
    }

    public void configureTextPaint(TextPaint paint, JSONObject cellStyle, String key) {
        String subtextStyle = null;
        if (cellStyle != null) {
            // optString with a null fallback yields null for a missing key, so the paint is left
            // untouched.
            subtextStyle = cellStyle.optString(key, null);
        }
        if (subtextStyle != null && !subtextStyle.isEmpty()) {
            StylingHelper.updateTextPaint(paint, subtextStyle);
        }
    }

    private void configureContactActions(ContactCellData data) {

        // add supported quick action into a list
        List<ContactCell.ContactAction> contactActionList = new ArrayList<>();
        // The first pass builds the action list in item order and skips unsupported types, so the
        // cell creates one button per supported item.
        for(ContactCellData.ActivityItemData item: data.activityItems() ) {
            ContactCell.ContactAction action = getContactActionFromActivityType(item.type());
            if(action == null) {
                // not supported type, ignore
                continue;
            }
            contactActionList.add(action);
        }

        // Set quick action
        _contactCell.setContactActions(contactActionList.toArray(new ContactCell.ContactAction[contactActionList.size()]));

        // The second pass walks the same items and skips the same unsupported types, so
        // actionIndex follows the button order from the first pass; for example, items Phone, Fax,
        // Email give button 0 to Phone and button 1 to Email.
        int actionIndex = 0;
        for(int i = 0; i < data.activityItems().size(); i++) {
            ContactCell.ContactAction contactAction = getContactActionFromActivityType(data.activityItems().get(i).type());
            if (contactAction == null) {
                continue;
            }

            // Configure the quick action
            ImageButton actionView = _contactCell.getContactActionView(actionIndex++);
            // The value is the phone number, email address or dialog text, depending on the
            // action.
            String actionValue = data.activityItems().get(i).value();

            if (actionValue == null || actionValue.isEmpty()) {
                // no value, disable the action button
                actionView.setEnabled(false);
                continue;
            }

            switch (contactAction) {
                case CALL:
                    configureCallContactActionView(actionView, actionValue);
                    break;
                case EMAIL:
                    configureEmailContactActionView(actionView, actionValue);
                    break;
                case MESSAGE:
                    configureMessageContactActionView(actionView, actionValue);
                    break;
                case VIDEO_CALL:
                    configureVideoCallContactActionView(actionView, actionValue);
                    break;
                case DETAIL:
                    configureDetailContactActionView(actionView, actionValue);
                    break;
            }
        }
    }

    /**
     * Matching is exact and case-sensitive; any other string returns null, which callers treat as
     * unsupported.
     */
    @SuppressWarnings("JavaDoc")
    @Nullable
    ContactCell.ContactAction getContactActionFromActivityType(@NonNull String activityType) {
        ContactCell.ContactAction contactAction;

        switch (activityType) {
            case "Phone":
                contactAction = ContactCell.ContactAction.CALL;
                break;
            case "Email":
                contactAction = ContactCell.ContactAction.EMAIL;
                break;
            case "Message":
                contactAction = ContactCell.ContactAction.MESSAGE;
                break;
            case "VideoCall":
                contactAction = ContactCell.ContactAction.VIDEO_CALL;
                break;
            case "Detail":
                contactAction = ContactCell.ContactAction.DETAIL;
                break;
            default:
                contactAction = null;
        }

        return contactAction;
    }

    private void configureDetailContactActionView(ImageButton imageButton, String value) {
        //always available, show a dialog
        imageButton.setEnabled(true);
        imageButton.setOnClickListener(v -> showDialog(value));
    }

    private void configureCallContactActionView(ImageButton imageButton, String phoneNumber) {
        // ACTION_DIAL opens the dialer prefilled with the number rather than placing the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));

        attachIntentToActionView(intent, imageButton);
    }

    private void configureEmailContactActionView(ImageButton imageButton, String emailAddress) {
        // ACTION_SENDTO with a mailto: URI is handled by email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + emailAddress));

        attachIntentToActionView(intent, imageButton);
    }

    private void configureMessageContactActionView(ImageButton imageButton, String phoneNumber) {
        // An smsto: URI with ACTION_SENDTO opens a messaging app with the number as recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + phoneNumber));

        attachIntentToActionView(intent, imageButton);
    }

    private void configureVideoCallContactActionView(ImageButton imageButton, String videoCall) {
        // The button is disabled whatever the value.
        imageButton.setEnabled(false);
    }

    /**
     * Returns false for a null intent or when no installed activity can handle it, checked through
     * the cell's PackageManager.
     */
    boolean isIntentResolvable(Intent intent) {
        return ((intent != null) && (intent.resolveActivity(_contactCell.getContext().getPackageManager()) != null));
    }

    void launchIntent(Intent intent) {
        _contactCell.getContext().startActivity(intent);
    }

    /**
     * An unresolvable intent leaves the button disabled, so a tap never reaches startActivity with
     * no handler, which would throw ActivityNotFoundException.
     */
    private void attachIntentToActionView(Intent intent, ImageButton imageButton) {
        if (!isIntentResolvable(intent)) {
            imageButton.setEnabled(false);
            return;
        }

        // Enabled explicitly because a recycled button may have been disabled for a previous item.
        imageButton.setEnabled(true);
        imageButton.setOnClickListener(v -> launchIntent(intent));
    }

    /**
     * Shows the raw value as the message of an info dialog whose single OK button dismisses it.
     */
    void showDialog(final String value) {
        Context context =_contactCell.getContext();
        AlertDialog dialog=new AlertDialog.Builder(context).
                setTitle(R.string.contact_cell_info_action_title).setMessage(value)
                .setPositiveButton(R.string.contact_cell_info_action_ok, (dialog1, which) -> dialog1.dismiss()).create();
        dialog.show();
    }

    private ContactCell  _contactCell;
    private ContactCellData _boundData;
    /**
     * Shared by every bind of this holder; null when no callback was given.
     */
    View.OnClickListener    _clickListener;
}
