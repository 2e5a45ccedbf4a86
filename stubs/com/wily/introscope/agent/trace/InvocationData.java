package com.wily.introscope.agent.trace;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the agent's data of one traced call. */
public class InvocationData {
    private final Object invocationObject;
    private final Object[] parameters;
    private final Map<String, Object> values = new HashMap<String, Object>();

    public InvocationData(Object invocationObject, Object... parameters) {
        this.invocationObject = invocationObject;
        this.parameters = parameters;
    }

    public void storeWallClockStartTime() {
        values.put("wallClockStartTime", System.currentTimeMillis());
    }

    public Object getInvocationObject() {
        return invocationObject;
    }

    public Object getInvocationParameterAsObject(int index) {
        return parameters[index];
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }
}
