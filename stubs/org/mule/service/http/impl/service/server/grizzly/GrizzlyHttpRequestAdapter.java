package org.mule.service.http.impl.service.server.grizzly;

import org.glassfish.grizzly.http.HttpRequestPacket;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

/** Stand-in for Mule 4's HTTP request read from a Grizzly request packet. */
public class GrizzlyHttpRequestAdapter {
    private final HttpRequestPacket requestPacket;

    public GrizzlyHttpRequestAdapter(HttpRequestPacket requestPacket) {
        this.requestPacket = requestPacket;
    }

    public String getPath() {
        return requestPacket.getRequestURI();
    }

    public URI getUri() {
        String query = requestPacket.getQueryString();
        return URI.create("http://" + requestPacket.getHeader("host") + getPath() + (query == null ? "" : "?" + query));
    }

    public Collection<String> getHeaderNames() {
        Collection<String> names = new ArrayList<String>();
        requestPacket.getHeaders().names().forEach(names::add);
        return names;
    }

    public String getHeaderValue(String name) {
        return requestPacket.getHeader(name);
    }
}
