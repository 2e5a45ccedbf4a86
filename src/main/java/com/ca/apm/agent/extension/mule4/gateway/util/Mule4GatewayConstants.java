/*
 * Module name passed with every message that MuleUtility and MuleDebugLog send to the feedback
 * channel.
 */
package com.ca.apm.agent.extension.mule4.gateway.util;

public interface Mule4GatewayConstants {
    String MODULE = "Mule4Extension";
}
