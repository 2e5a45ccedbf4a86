/*
 * Keys for values shared between tracer steps and for frontend attributes. ATTR_KEY_PREFIX is a
 * prefix; for example, the test expects TTPlugin.globalAttribute.FlowName.
 */
package com.ca.apm.agent.extension.mule4.mule;

public enum MuleKeywords {
    GRIZZLY_HTTP_REQUEST("grizzlyHttpRequest"),
    MULE_FLOW_APP_DATA("muleFlowAppData"),
    ATTR_KEY_PREFIX("TTPlugin.globalAttribute.");

    private final String name;

    MuleKeywords(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
