/*
 * Runs the two-state logic of the agreement screen. The buttons stay disabled while the page loads
 * (IN_LOADURL) and become active once the first load finishes (ENABLED). The activity must call
 * setEULAScreenSettings before applyConfiguration, because the settings are read without a null
 * check. setState may be called between the two to resume a saved state.
 */
package com.sap.cloud.mobile.onboarding.eula;

import java.util.Objects;

/**
 * MVP Presenter
 */
final class EULAScreenPresenter {

    private final EULAScreenView view;
    /**
     * Every new presenter starts out loading. The activity overwrites this only when it restores a
     * saved WebView page.
     */
    private EULAScreenState state = EULAScreenState.IN_LOADURL;
    private EULAScreenSettings settings;

    protected enum EULAScreenState {
        ENABLED,
        IN_LOADURL,
    }

    interface EULAScreenView {
        void onEULAConfirmed();

        void onEULARejected();

        void loadUrl(String url);

        void setProgressBarHidden(boolean hidden);

        void setConfirmEnabled(boolean enabled);

        void setRejectButtonEnabled(boolean enabled);

        void setHeadlineLabel(String text);

        void setHeadlineLabelVisibile(boolean visible);

        void setConfirmButtonLabel(String text);

        void setRejectButtonLabel(String text);

        boolean isTablet();

    }

    EULAScreenPresenter(EULAScreenView view) {
        Objects.requireNonNull(view, "Invalid null view for EULAScreenPresenter");
        this.view = view;
    }

    //getter
    EULAScreenState getState() {
        return state;
    }

    // setter
    void setState(EULAScreenState state) {
        this.state = state;
    }

    void setEULAScreenSettings(EULAScreenSettings settings) {
        this.settings = settings;
    }

    void applyConfiguration() {
        // A null or empty title hides the headline. A null button label keeps whatever text the
        // layout defines.
        if (settings.getEULATitle() != null && !settings.getEULATitle().isEmpty()) {
            view.setHeadlineLabelVisibile(true);
            view.setHeadlineLabel(settings.getEULATitle());
        } else {
            view.setHeadlineLabelVisibile(false);
        }
        if (settings.getEULAButtonConfirm() != null) {
            view.setConfirmButtonLabel(settings.getEULAButtonConfirm());
        }
        if (settings.getEULAButtonReject() != null) {
            view.setRejectButtonLabel(settings.getEULAButtonReject());
        }

        // In ENABLED the page is taken as already present, so no load is issued. Otherwise the
        // buttons are disabled, the progress bar is shown and the URL is loaded.
        if (state == EULAScreenState.ENABLED) {
            enable();
        } else {
            disable();
            loadUrl();
        }
    }

    void onEULAConfirmed() {
        // Clicks that arrive before the page has finished loading are ignored.
        if (state == EULAScreenState.ENABLED) {
            view.onEULAConfirmed();
        }
    }

    void onEULARejected() {
        if (state == EULAScreenState.ENABLED) {
            view.onEULARejected();
        }
    }


    void onWebViewClientFinished() {
        // Only the first finished load changes the state. Later calls find ENABLED and do nothing.
        if (state == EULAScreenState.IN_LOADURL) {
            state = EULAScreenState.ENABLED;
            enable();
        }
    }

    void onBackTriggered() {
        // Unlike the buttons, back rejects in either state.
        view.onEULARejected();
    }

    //HELPERS

    private void loadUrl() {
        view.loadUrl(settings.getEULAUrl());
    }


    private void enable() {
        view.setProgressBarHidden(true);
        view.setConfirmEnabled(true);
        view.setRejectButtonEnabled(true);
    }

    private void disable() {
        view.setProgressBarHidden(false);
        view.setConfirmEnabled(false);
        view.setRejectButtonEnabled(false);
    }


}
