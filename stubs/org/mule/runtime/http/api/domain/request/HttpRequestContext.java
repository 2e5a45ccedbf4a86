package org.mule.runtime.http.api.domain.request;

/** Stand-in for Mule 4's context of a received HTTP request. */
public class HttpRequestContext {
    private final Object request;

    public HttpRequestContext(Object request) {
        this.request = request;
    }

    public Object getRequest() {
        return request;
    }
}
