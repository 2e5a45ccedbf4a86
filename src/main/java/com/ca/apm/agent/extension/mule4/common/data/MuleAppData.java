/*
 * Immutable holder for the flow, policy and plugin names read from a Mule HTTP listener. The has
 * methods let callers skip absent names, and toString formats all three names for log messages.
 */
package com.ca.apm.agent.extension.mule4.common.data;

public class MuleAppData {
    private final String flowName;
    private final String policyName;
    private final String pluginName;

    public MuleAppData(String flowName, String policyName, String pluginName) {
        this.flowName = flowName;
        this.policyName = policyName;
        this.pluginName = pluginName;
    }

    public String getFlowName() {
        return flowName;
    }

    public String getPolicyName() {
        return policyName;
    }

    public String getPluginName() {
        return pluginName;
    }

    public boolean hasFlowName() {
        return hasText(flowName);
    }

    public boolean hasPolicyName() {
        return hasText(policyName);
    }

    public boolean hasPluginName() {
        return hasText(pluginName);
    }

    /**
     * Null and the empty string both count as absent, while whitespace such as " " counts as text.
     */
    private static boolean hasText(String value) {
        return value != null && !value.isEmpty();
    }

    @Override
    public String toString() {
        return "MuleAppData[flow=" + flowName + ", policy=" + policyName + ", plugin=" + pluginName + "]";
    }
}
