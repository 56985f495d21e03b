/*
 * Runs the new-passcode screen through SetPasscodeView. applyConfiguration wires the listeners and
 * either shows a policy it already holds or shows progress until onStart loads one in a task. Once
 * a policy is present, each text change updates the rule indicators and the done button. Done runs
 * the optional validation handler in a task and then starts the confirm step, whose result comes
 * back through onActivityResult. The policy and the skip flag are the state these steps share.
 * setPolicy lets a caller supply a policy before onStart, which then skips loading it.
 */
package com.sap.cloud.mobile.onboarding.passcode;

import android.app.Activity;
import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTask;

import java.text.MessageFormat;

/**
 * Presenter of the {@link SetPasscodeActivity}. It gets the policy from the
 * {@link PasscodeActionHandler} (a failure offers retry or cancel), shows its rules, enables done
 * once the passcode meets it, lets the {@link PasscodeValidationActionHandler} check the passcode
 * and then asks for it again in the confirm step, which hands it to the passcode handler. Skip
 * (if the policy allows it) goes to the passcode handler too.
 */
class SetPasscodePresenter extends AbstractPasscodePresenter {

    /**
     * Copied from the policy when it loads. A policy given through setPolicy leaves this flag
     * unchanged.
     */
    boolean skipEnabled;
    private PasscodePolicy policy;
    private final SetPasscodeView view;

    SetPasscodePresenter(SetPasscodeView view) {
        this.view = view;
    }

    PasscodePolicy getPolicy() {
        return policy;
    }

    void setPolicy(PasscodePolicy policy) {
        this.policy = policy;
    }

    @Override
    void applyConfiguration() {
        view.applySettings((SetPasscodeSettings) settings);
        view.setPasscodeListener(this::onPasscodeChanged);
        view.setDoneListener(this::onDoneTriggered);
        if (policy != null) {
            showPolicy();
        } else {
            // Without a policy the screen waits, and onStart is what loads it.
            view.showProgress(true);
        }
    }

    void onStart() {
        if (policy == null) {
            loadPolicy();
        }
    }

    private void loadPolicy() {
        view.showProgress(true);
        view.startTask(new ActionHandlerTask() {
            private PasscodePolicy loaded;

            @Override
            public void execute() {
                loaded = view.getPasscodeActionHandler().getPasscodePolicy(view.getFragment());
            }

            @Override
            public void after() {
                // A null policy is the only failure checked here. Retry from the dialog calls
                // loadPolicy again.
                if (loaded == null) {
                    view.showRetryDialog();
                } else {
                    policy = loaded;
                    skipEnabled = policy.isSkipEnabled();
                    showPolicy();
                }
            }
        });
    }

    private void showPolicy() {
        String instruction = settings.getInstructionText() != null ? settings.getInstructionText() : view.getDefaultInstruction();
        // The instruction is a MessageFormat pattern with the minimum length as {0}. Example: the
        // pattern "at least {0} characters" with a minimum length of 8 reads "at least 8
        // characters".
        view.setInstruction(MessageFormat.format(instruction, policy.getMinLength()));
        boolean groups = !policy.isDigitsOnly();
        // With a digits-only policy all four rule indicators are hidden. Otherwise each one shows
        // only when the policy's matching has-check is true.
        view.setRulesVisible(groups && policy.hasLower(), groups && policy.hasUpper(), groups && policy.hasDigit(), groups && policy.hasSpecial());
        view.setDigitsOnly(policy.isDigitsOnly());
        view.setSkipVisible(skipEnabled);
        view.showProgress(false);
        // Checks whatever is already typed, so done reflects the policy as soon as the policy
        // arrives.
        onPasscodeChanged(view.getPasscode());
    }

    void onPasscodeChanged(char[] passcode) {
        // Typing before the policy arrives changes nothing. showPolicy runs this again once a
        // policy is there.
        if (policy == null) {
            return;
        }
        view.setRulesValid(policy.checkLower(passcode), policy.checkUpper(passcode), policy.checkDigit(passcode), policy.checkSpecial(passcode));
        // Done depends only on policy.validate. The four check results only update the indicators.
        view.setDoneEnabled(policy.validate(passcode));
    }

    void onDoneTriggered() {
        final char[] passcode = view.getPasscode();
        view.showProgress(true);
        view.startTask(new ActionHandlerTask() {
            private PasscodeValidationException failure;

            @Override
            public void execute() throws InterruptedException {
                // A null validation handler lets every passcode through to the confirm step.
                PasscodeValidationActionHandler handler = (PasscodeValidationActionHandler) view.getValidationActionHandler();
                try {
                    if (handler != null) {
                        handler.validate(view.getFragment(), passcode);
                    }
                } catch (PasscodeValidationException e) {
                    failure = e;
                }
            }

            @Override
            public void after() {
                view.showProgress(false);
                // Applies the policy to the same passcode again after progress ends, so done and
                // the indicators match it.
                onPasscodeChanged(passcode);
                if (failure != null) {
                    view.showError(failure.getMessage());
                } else {
                    view.startConfirm(passcode);
                }
            }
        });
    }

    /**
     * The confirm step's RESULT_OK ends this screen with it; otherwise the user chooses again.
     */
    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SetPasscodeActivity.CONFIRM_PASSCODE) {
            if (resultCode == Activity.RESULT_OK) {
                view.finish(resultCode);
            } else {
                // A cancelled or failed confirm step clears the field and stays on this screen.
                view.clearPasscode();
            }
        }
    }

    /**
     * after only hides progress. Any result or navigation after skipping is up to the handler.
     */
    void onSkipTriggered() {
        view.showProgress(true);
        view.startTask(new ActionHandlerTask() {
            @Override
            public void execute() {
                view.getPasscodeActionHandler().didSkipPasscodeSetup(view.getFragment());
            }

            @Override
            public void after() {
                view.showProgress(false);
            }
        });
    }

    void onDialogRetryTriggered() {
        loadPolicy();
    }

    void onDialogCancelTriggered() {
        // Ends with SetPasscodeActivity's POLICY_CANCELLED result code rather than a standard one.
        view.finish(SetPasscodeActivity.POLICY_CANCELLED);
    }
}
