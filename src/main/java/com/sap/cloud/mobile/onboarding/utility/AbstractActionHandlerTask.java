package com.sap.cloud.mobile.onboarding.utility;

import androidx.fragment.app.Fragment;

/**
 * Base of the tasks calling an action handler with the fragment that runs them.
 */
public abstract class AbstractActionHandlerTask implements ActionHandlerTask {
    protected final Fragment fragment;
    protected ActionHandler actionHandler;

    public AbstractActionHandlerTask(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setActionHandler(ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    @Override
    public abstract void execute() throws InterruptedException;

    @Override
    public void after() {
    }
}
