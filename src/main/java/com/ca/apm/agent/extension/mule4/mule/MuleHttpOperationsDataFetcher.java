/*
 * Reflective accessors for Mule HTTP objects, used in a chain: a request context gives a request
 * through getRequestFromRC, and that request gives its path, URL, headers or packet. Each accessor
 * returns null when the method or field is absent or the call fails.
 */
package com.ca.apm.agent.extension.mule4.mule;

import com.ca.apm.agent.extension.mule4.esb.util.MuleUtility;

import java.util.Collection;

public final class MuleHttpOperationsDataFetcher {
    public static Object getRequestFromRC(Object requestContext) {
        return MuleUtility.invoke(requestContext, "getRequest");
    }

    public static Object getHttpRequestPacket(Object request) {
        // Reads the requestPacket field declared on the request's own class, not an inherited one.
        return MuleUtility.readField(request, "requestPacket");
    }

    public static String getPathFromRequest(Object request) {
        return (String) MuleUtility.invoke(request, "getPath");
    }

    public static String getRequestUrlFromRequest(Object request) {
        Object uri = MuleUtility.invoke(request, "getUri");
        return uri != null ? uri.toString() : null;
    }

    public static Collection<String> getHeaderNamesFromRequest(Object request) {
        return (Collection<String>) MuleUtility.invoke(request, "getHeaderNames");
    }

    public static String getHeaderValueFromRequest(Object request, String name) {
        // The header name is the single String argument, matching getHeaderValue(String).
        return (String) MuleUtility.invoke(request, "getHeaderValue", name);
    }
}
