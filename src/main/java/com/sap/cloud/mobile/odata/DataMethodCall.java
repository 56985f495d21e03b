/*
 * Pairs one data method with the parameter values of a single call; the method stays fixed, while
 * the parameter list can be replaced.
 */
package com.sap.cloud.mobile.odata;

/**
 * A call of a data method with parameter values.
 */
public class DataMethodCall {
    private final DataMethod method_;
    /**
     * Not final, so setParameters can swap in a whole new list after construction.
     */
    private ParameterList parameters_;

    public DataMethodCall(DataMethod method, ParameterList parameters) {
        method_ = method;
        parameters_ = parameters;
    }

    public DataMethod getMethod() {
        return method_;
    }

    public ParameterList getParameters() {
        return parameters_;
    }

    public void setParameters(ParameterList value) {
        parameters_ = value;
    }
}
