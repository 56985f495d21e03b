package com.sap.cloud.mobile.odata;

/**
 * A function or action of the metadata (a function import of OData 2.0).
 */
public class DataMethod {
    private final String name_;
    private final String qualifiedName_;
    private final ParameterList parameters_ = new ParameterList();
    private final DataMethodMetrics metrics_;
    private boolean isBound_ = false;
    private boolean isFunction_ = true;
    private EntitySet entitySet_;
    private String httpMethod_;
    private DataType returnType_ = DataType.unknown;
    private boolean isNullable_ = true;

    public DataMethod(String name, String qualifiedName) {
        name_ = name;
        qualifiedName_ = qualifiedName;
        metrics_ = new DataMethodMetrics(qualifiedName);
    }

    /**
     * The entity set of the returned entities, or null.
     */
    public EntitySet getEntitySet() {
        return entitySet_;
    }

    /**
     * The HTTP method of a call ("GET" for functions, "POST" for actions), or null when the
     * metadata does not say.
     */
    public String getHttpMethod() {
        return httpMethod_;
    }

    public DataMethodMetrics getMetrics() {
        return metrics_;
    }

    public String getName() {
        return name_;
    }

    /**
     * The declared parameters (names and types); the binding parameter of a bound method is
     * first.
     */
    public ParameterList getParameters() {
        return parameters_;
    }

    public String getQualifiedName() {
        return qualifiedName_;
    }

    /**
     * The type of the result; DataType.unknown when there is none.
     */
    public DataType getReturnType() {
        return returnType_;
    }

    /**
     * True when the method may return null.
     */
    public boolean isNullable() {
        return isNullable_;
    }

    public void setNullable(boolean value) {
        isNullable_ = value;
    }

    public boolean isBound() {
        return isBound_;
    }

    /**
     * True for a function (side-effect free, called with GET), false for an action.
     */
    public boolean isFunction() {
        return isFunction_;
    }

    public void setBound(boolean value) {
        isBound_ = value;
    }

    public void setEntitySet(EntitySet value) {
        entitySet_ = value;
    }

    public void setFunction(boolean value) {
        isFunction_ = value;
    }

    public void setHttpMethod(String value) {
        httpMethod_ = value;
    }

    public void setReturnType(DataType value) {
        returnType_ = value;
    }
}
