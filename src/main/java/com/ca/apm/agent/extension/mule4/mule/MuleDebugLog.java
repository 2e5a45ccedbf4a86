/*
 * Optional start-of-frontend logging, switched on by an agent property.
 * readAsyncFrontendDebugLogFromConfig must run before asyncFrontendStartLogMessage, or the flag
 * stays false. When on, each message goes out at info level, so it appears even when debug logging
 * is off.
 */
package com.ca.apm.agent.extension.mule4.mule;

import com.ca.apm.agent.extension.mule4.gateway.util.Mule4GatewayConstants;
import com.ca.apm.agent.extension.mule4.gateway.util.MuleRequestParamNames;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.feedback.IModuleFeedbackChannel;

import java.util.Properties;

public final class MuleDebugLog {
    private static final MuleDebugLog INSTANCE = new MuleDebugLog();

    private boolean asyncFrontendDebugLog;

    public static MuleDebugLog getInstance() {
        return INSTANCE;
    }

    public void readAsyncFrontendDebugLogFromConfig(Properties agentProperties) {
        // A missing property parses as false, and only "true" in any letter case turns the log on.
        asyncFrontendDebugLog = Boolean.parseBoolean(agentProperties.getProperty("introscope.agent.mule.debug.asyncFrontend"));
    }

    public void asyncFrontendStartLogMessage(InvocationData invocationData, IModuleFeedbackChannel moduleFeedback) {
        if (asyncFrontendDebugLog) {
            // Prints the stored request-parameter map and app data through their toString; either
            // prints as null if absent.
            moduleFeedback.info(Mule4GatewayConstants.MODULE, "Frontend start: parameters "
                + invocationData.get(MuleRequestParamNames.REQUEST_PARAMETERS.getValue())
                + ", app data: " + invocationData.get(MuleKeywords.MULE_FLOW_APP_DATA.getName()));
        }
    }
}
