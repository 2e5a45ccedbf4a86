/*
 * Keys of the request data. REQUEST_PARAMETERS names the InvocationData entry that holds the map,
 * and the other values are keys inside that map; client_id and x-correlation-id are also header
 * names.
 */
package com.ca.apm.agent.extension.mule4.gateway.util;

public enum MuleRequestParamNames {
    REQUEST_PARAMETERS("requestParameters"),
    REQUEST_PATH("requestPath"),
    REQUEST_URL("requestUrl"),
    CLIENT_ID("client_id"),
    COR_ID("x-correlation-id");

    private final String value;

    MuleRequestParamNames(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
