package org.mule.extension.http.internal.listener;

/** Stand-in for Mule 4's HTTP listener: its flow, policy and plugin names. */
public class HttpListener {
    private final String flowName;
    private final String policyName;
    private final String pluginName;

    public HttpListener(String flowName, String policyName, String pluginName) {
        this.flowName = flowName;
        this.policyName = policyName;
        this.pluginName = pluginName;
    }
}
