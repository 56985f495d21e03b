package com.sap.cloud.mobile.odata;

/**
 * The parameters of a data method or of a call.
 */
public class ParameterList extends ListBase {
    public ParameterList() {
        super(4);
    }

    public void add(Parameter item) {
        getUntypedList().add(validate(item));
    }

    public Parameter get(int index) {
        return (Parameter) getUntypedList().get(index);
    }

    /**
     * The parameters from index start on.
     */
    public ParameterList slice(int start) {
        ParameterList result = new ParameterList();
        result.getUntypedList().addRange(getUntypedList(), getUntypedList().startRange(start), length());
        return result;
    }

    /**
     * Adds a named parameter value, for building a call's parameters.
     */
    public ParameterList with(String name, DataValue value) {
        add(new Parameter(name, value == null ? DataType.unknown : value.getDataType(), value));
        return this;
    }
}
