package com.sap.cloud.mobile.onboarding.utility;

/**
 * A call of an action handler that an {@link ActionHandlerTaskFragment} runs off the main thread.
 */
public interface ActionHandlerTask {

    /**
     * Runs on a worker thread.
     *
     * @throws InterruptedException if the task was interrupted; {@link #after()} is then not called
     */
    void execute() throws InterruptedException;

    /**
     * Runs on the main thread once {@link #execute()} returned.
     */
    void after();
}
