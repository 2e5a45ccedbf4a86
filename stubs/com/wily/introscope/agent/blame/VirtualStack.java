package com.wily.introscope.agent.blame;

import com.wily.introscope.agent.trace.InvocationData;

import java.util.Map;

/** Stand-in for the agent's virtual stack and transaction cache. */
public class VirtualStack {
    private static final VirtualStack TRANSACTION_CACHE = new VirtualStack();

    private Map<String, Object> frontend;

    public static VirtualStack getTransactionCache() {
        return TRANSACTION_CACHE;
    }

    public Map<String, Object> getFrontend() {
        return frontend;
    }

    public void beginFrontend(Map<String, Object> component) {
        frontend = component;
    }

    public void decorateComponentWithParam(InvocationData data, String key, String value, String component) {
        frontend.put(key, value);
    }
}
