/*
 * Builds MuleAppData from the listener's private flowName, policyName and pluginName fields. Any
 * field that is missing or unreadable becomes null. Null is returned only when all three are null,
 * so a listener with just a flow name still yields data.
 */
package com.ca.apm.agent.extension.mule4.mule;

import com.ca.apm.agent.extension.mule4.common.data.MuleAppData;
import com.ca.apm.agent.extension.mule4.esb.util.MuleUtility;

public final class MuleExtractData {
    public static MuleAppData getMuleAppData(Object httpListener) {
        String flowName = (String) MuleUtility.readField(httpListener, "flowName");
        String policyName = (String) MuleUtility.readField(httpListener, "policyName");
        String pluginName = (String) MuleUtility.readField(httpListener, "pluginName");
        if (flowName == null && policyName == null && pluginName == null) {
            return null;
        }
        return new MuleAppData(flowName, policyName, pluginName);
    }
}
