/*
 * Fills a ProfileHeader widget from a ProfileHeaderModel: text styles, an avatar image or, without
 * one, initials taken from the headline, the headline and other text, and a row of contact action
 * buttons. initialize stores the model, registers this view with it, finds the widget and progress
 * bar, then runs configureProfileHeader, and redraw reruns it. Contact actions are built in two
 * passes over the model's activity items, first to create the buttons and then to wire each to a
 * dial, mail or message intent, an info dialog, or a disabled state. Intents are attached only
 * when some installed activity can handle them.
 */
package com.sap.mdk.client.ui.fiori.sections.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.sap.cloud.mobile.fiori.contact.ContactCell;
import com.sap.cloud.mobile.fiori.contact.ProfileHeader;
import com.sap.mdk.client.ui.R;
import com.sap.mdk.client.ui.common.ImageUtil;
import com.sap.mdk.client.ui.fiori.common.ImageResponseHandlerImpl;
import com.sap.mdk.client.ui.fiori.sections.models.BaseModel;
import com.sap.mdk.client.ui.fiori.sections.models.ProfileHeaderModel;
import com.sap.mdk.client.ui.styling.StylingHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProfileHeaderSection extends LinearLayout implements ISectionView {

    ProfileHeader _profileHeader;
    ProfileHeaderModel _model;
    ProgressBar _progressBar;

    public ProfileHeaderSection(Context context) {
        super(context);
    }

    public ProfileHeaderSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the bindings and rebuilds the header from the stored model.
     */
    @Override
    public void redraw(JSONObject indicatorBindings) {
        configureProfileHeader();
    }

    /**
     * These hooks, and updateLayoutForConfigChange at the end, do nothing for this section.
     */
    @Override
    public void setIndicatorState(JSONObject indicatorState) {
    }

    @Override
    public void reloadData(int position) {

    }

    @Override
    public void reloadRow(int position) {

    }

    @Override
    public void hideSeparator() {
    }

    @Override
    public void refreshIndicators() {
    }

    /**
     * Styles come first because the headline paint colour set by them is then used to tint the
     * asynchronously loaded detail image; image spacing and image are reset before the load so a
     * pass without an image, or a failed load, shows none.
     */
    protected void configureProfileHeader() {

        configureProfileHeaderStyles();

        // No spacing before detail image
        _profileHeader.setPreserveDetailImageSpacing(false);

        // Reset any previously set detail image
        _profileHeader.setDetailImage(null);

        // Circular image outline unless the model says otherwise
        _profileHeader.setImageOutlineShape(1);

        // Spacing is restored and the image set only when the loaded drawable carries a bitmap;
        // otherwise the header stays without an image.
        if (_model.hasDetailImage()) {
            ImageUtil.getImageDrawableAsynch(_model.detailImage(), _profileHeader.getContext(), true, _profileHeader.getHeadlinePaint().getColor(), new ImageResponseHandlerImpl() {
                @Override
                public void onSuccess(BitmapDrawable drawable, String... params) {
                    if (drawable != null && drawable.getBitmap() != null) {
                        _profileHeader.setPreserveDetailImageSpacing(true);
                        _profileHeader.setDetailImage(drawable);
                    }
                }
            });
        } else if (_model.headline() != null && !_model.headline().isEmpty()) {
            // Initials come from at most the first two space-separated parts: "Ada Lovelace" gives
            // "AL", "Ada" gives "A", and " Ada" splits into "" and "Ada", so it gives "A"; the
            // limit of 2 keeps everything after the first space in the second part.
            String headlineParts[] = _model.headline().split(" ", 2);
            StringBuilder detailImageChar = new StringBuilder();
            if (!headlineParts[0].isEmpty()) {
                detailImageChar.append(headlineParts[0].charAt(0));
            }
            if (headlineParts.length > 1 && !headlineParts[1].isEmpty()) {
                detailImageChar.append(headlineParts[1].charAt(0));
            }
            _profileHeader.setDetailImageCharacter(detailImageChar.toString());
        }

        _profileHeader.setHeadline(_model.headline());
        _profileHeader.setDescription(_model.description());
        _profileHeader.setLines(0);
        if (_model.hasSubheadline()) {
            _profileHeader.setSubheadline(_model.subheadline());
        }
        configureContactActions();

        // The ripple background is set only when selection styling is enabled.
        if (!_model.disableSelectionStyle()) {
            _profileHeader.setBackgroundResource(R.drawable.ripple);
        }

        // Runs after the circular default set earlier, so this flag alone switches the outline to
        // shape 0.
        if (_model.detailImageIsNotCircular()) {
            _profileHeader.setImageOutlineShape(0);
        }
    }

    /**
     * A null styles object leaves background and all three paints as they are; each text paint
     * changes only when its own key holds a non-empty style.
     */
    private void configureProfileHeaderStyles() {
        JSONObject styles = _model.styles();

        // Background
        if (styles != null && styles.optString("BackgroundColor") != null) {
            StylingHelper.applyStyle(_profileHeader, styles.optString("BackgroundColor"));
        }

        // Headline
        configureTextPaint(_profileHeader.getHeadlinePaint(), styles, "Headline");

        // Subheadline
        configureTextPaint(_profileHeader.getSubheadlinePaint(), styles, "Subheadline");

        // Description
        configureTextPaint(_profileHeader.getDescriptionPaint(), styles, "Description");
    }

    /**
     * optString with a null fallback gives null for a missing key, and empty strings are skipped
     * as well, so the paint is changed only by a non-empty style.
     */
    public void configureTextPaint(TextPaint textPaint, JSONObject styles, String key) {
        String style = (styles != null) ? styles.optString(key, null) : null;
        if (style != null && !style.isEmpty()) {
            StylingHelper.updateTextPaint(textPaint, style);
        }
    }

    /**
     * The first pass builds the button set from the activity types that are recognized. The second
     * pass wires each recognized item to its button, in the same order.
     */
    private void configureContactActions() {
        // Example: items Phone, Fax, Email give the actions [CALL, EMAIL]; Fax maps to null and is
        // skipped in both passes.
        List<ContactCell.ContactAction> actionList = new ArrayList<>();
        for (ProfileHeaderModel.ActivityItemData activityItemData : _model.activityItems()) {
            String activityType = activityItemData.type();
            ContactCell.ContactAction contactAction = getContactActionFromActivityType(activityType);
            if (contactAction == null) {
                continue;
            }
            actionList.add(contactAction);
        }
        ContactCell.ContactAction[] contactActions = new ContactCell.ContactAction[actionList.size()];
        _profileHeader.setContactActions(actionList.toArray(contactActions));

        // actionIndex advances only for recognized items, so it matches the position in the button
        // array built above: in the example, Email wires button 1, not 2.
        int actionIndex = 0;
        for (int i = 0; i < _model.activityItems().size(); i++) {

            String activityType = _model.activityItems().get(i).type();
            ContactCell.ContactAction contactAction = getContactActionFromActivityType(activityType);
            if (contactAction == null) {
                continue;
            }

            ImageButton actionView = _profileHeader.getContactActionView(actionIndex++);
            String value = _model.activityItems().get(i).value();
            // An item without a value keeps its button but disables it.
            if (value == null || value.isEmpty()) {
                actionView.setEnabled(false);
            } else {
                switch (contactAction) {
                    case CALL:
                        configureCallContactActionView(actionView, value);
                        break;
                    case EMAIL:
                        configureEmailContactActionView(actionView, value);
                        break;
                    case MESSAGE:
                        configureMessageContactActionView(actionView, value);
                        break;
                    case VIDEO_CALL:
                        configureVideoCallContactActionView(actionView, value);
                        break;
                    case DETAIL:
                        configureDetailContactActionView(actionView, value);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Exact, case-sensitive match of the activity type; any other string returns null, which both
     * passes above treat as an item to skip.
     */
    ContactCell.ContactAction getContactActionFromActivityType(String activityType) {
        ContactCell.ContactAction contactAction = null;

        switch(activityType) {
            case("Email"):
                contactAction = ContactCell.ContactAction.EMAIL;
                break;
            case("Message"):
                contactAction = ContactCell.ContactAction.MESSAGE;
                break;
            case("VideoCall"):
                contactAction = ContactCell.ContactAction.VIDEO_CALL;
                break;
            case("Phone"):
                contactAction = ContactCell.ContactAction.CALL;
                break;
            case("Detail"):
                contactAction = ContactCell.ContactAction.DETAIL;
                break;
        }
        return contactAction;
    }

    /**
     * Detail needs no intent: tapping shows the value in an info dialog.
     */
    private void configureDetailContactActionView(final ImageButton actionView, final String value) {
        actionView.setEnabled(true);
        actionView.setOnClickListener((View v) -> showDialog(value));
    }

    private void configureCallContactActionView(final ImageButton actionView,
                                                final String value) {
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + value));
        attachIntentToActionView(callIntent, actionView);
    }

    private void configureEmailContactActionView(final ImageButton actionView,
                                                 final String value) {
        // SENDTO with a mailto URI targets apps that handle email addresses.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + value));
        attachIntentToActionView(emailIntent, actionView);
    }

    private void configureMessageContactActionView(final ImageButton actionView,
                                                   final String value) {
        // SENDTO with an smsto URI targets messaging apps with the recipient filled in.
        Intent messageIntent = new Intent(Intent.ACTION_SENDTO);
        messageIntent.setData(Uri.parse("smsto:" + value));
        attachIntentToActionView(messageIntent, actionView);
    }

    private void configureVideoCallContactActionView(final ImageButton actionView,
                                                     final String value) {
        // Video call actions are always disabled
        actionView.setEnabled(false);
    }

    /**
     * A null intent counts as unresolvable; otherwise some installed activity must resolve it.
     */
    boolean isIntentResolvable(Intent intent) {
        return (intent != null) && (intent.resolveActivity(_profileHeader.getContext().getPackageManager()) != null);
    }

    /**
     * startActivity throws ActivityNotFoundException when nothing handles the intent, which
     * attachIntentToActionView checks before wiring this call.
     */
    void launchIntent(Intent intent) {
        _profileHeader.getContext().startActivity(intent);
    }

    /**
     * A resolvable intent enables the button and launches on tap; an unresolvable one leaves it
     * disabled with no listener set here.
     */
    private void attachIntentToActionView(final Intent intent, final ImageButton actionView) {
        if (!isIntentResolvable(intent)) {
            actionView.setEnabled(false);
        } else {
            actionView.setEnabled(true);
            actionView.setOnClickListener((View v) -> launchIntent(intent));
        }
    }

    /**
     * The dialog shows the text under a title string resource and has a single button that only
     * dismisses it.
     */
    void showDialog(String text) {
        Context context = _profileHeader.getContext();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.contact_cell_info_action_title)
                .setMessage(text)
                .setPositiveButton(R.string.contact_cell_info_action_ok, (DialogInterface dialogInterface, int i) ->
                        dialogInterface.dismiss()
                )
                .create();
        dialog.show();
    }

    /**
     * The cast means any model other than a ProfileHeaderModel throws ClassCastException; _model
     * is set before updateProgressBar reads it, and the widget is found before
     * configureProfileHeader writes to it.
     */
    @Override
    public void initialize(final BaseModel model) {
        _model = (ProfileHeaderModel) model;
        _model.setView(this);
        _profileHeader = (ProfileHeader) findViewById(R.id.profile_header_section);
        _progressBar = (ProgressBar) findViewById(R.id.profile_header_progress_bar);
        updateProgressBar();
        configureProfileHeader();
    }

    /**
     * A layout without the progress bar id leaves _progressBar null, and then its visibility is
     * left alone; GONE frees its space.
     */
    @Override
    public void updateProgressBar() {
        if (_progressBar == null) {
            return;
        }
        if (_model.progressBarVisible()) {
            _progressBar.setVisibility(VISIBLE);
        } else {
            _progressBar.setVisibility(GONE);
        }
    }

    @Override
    public void updateLayoutForConfigChange() {
    }
}
