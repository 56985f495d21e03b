// Stand-in for the offline store engine (a native library of the original, not available): see Store.
package com.sap.smp.client.odata.offline.lodata;

/**
 * A step of an operation: the step's message code, its number and the number of steps, when it
 * started (milliseconds since 1970), and its parameters.
 */
public final class OperationProgressStatus {
    private final int stepID;
    private final int stepNumber;
    private final int totalNumberOfSteps;
    private final long time = System.currentTimeMillis();
    private final String[] parameters;

    OperationProgressStatus(int stepID, int stepNumber, int totalNumberOfSteps, String... parameters) {
        this.stepID = stepID;
        this.stepNumber = stepNumber;
        this.totalNumberOfSteps = totalNumberOfSteps;
        this.parameters = parameters;
    }

    public int getStepID() { return stepID; }
    public int getStepNumber() { return stepNumber; }
    public int getTotalNumberOfSteps() { return totalNumberOfSteps; }
    public long getTime() { return time; }
    public String[] getParameters() { return parameters; }
}
