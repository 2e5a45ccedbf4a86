/*
 * Tests the frontend start tracer through the Agent class. Each test turns a one-line request into
 * InvocationData, starts a trace and inspects the frontend map left in the process-wide
 * VirtualStack transaction cache. loadTracer copies the properties field at each start, so a
 * property set between starts affects only later starts. The frontend is static state, so a start
 * that begins nothing leaves the earlier map in place.
 */
package com.ca.apm.agent.extension.mule4.tracer;

import com.wily.introscope.agent.Agent;
import com.wily.introscope.agent.blame.VirtualStack;
import com.wily.introscope.agent.trace.InvocationData;
import org.glassfish.grizzly.http.HttpRequestPacket;
import org.junit.Test;
import org.mule.runtime.http.api.domain.request.HttpRequestContext;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import static org.junit.Assert.*;

public class MuleHttpRequestAsyncFrontendStartTracerTest {
    private final Properties properties = new Properties();
    private final StringBuilder log = new StringBuilder();
    /**
     * Collects logged messages in the log buffer; the log level is fixed at construction from the
     * still-empty properties, so it stays INFO.
     */
    private final Agent agent = new Agent(properties) {
        protected void log(String level, String module, String message) {
            log.append(message);
        }
    };

    private Map<String, Object> start(InvocationData data) {
        agent.loadTracer().ITracer_startTrace(0, data);
        return VirtualStack.getTransactionCache().getFrontend();
    }

    @Test
    public void startsFrontendOfRequest() {
        // Words after the path are name:value headers. Host localhost:8081 plus path and query
        // gives the URL asserted below.
        InvocationData data = agent.request("/api/orders?id=7 client_id:c-1 x-correlation-id:k-9");
        Map<String, Object> frontend = start(data);
        assertEquals("orders-flow", frontend.get("Application"));
        String url = "http://localhost:8081/api/orders?id=7";
        assertEquals(url, frontend.get("URL"));
        assertTrue(frontend.get("Request") instanceof HttpRequestPacket);
        // TreeMap sorts the keys so the check does not depend on the stored map's order.
        assertEquals("{client_id=c-1, requestPath=/api/orders, requestUrl=" + url + ", x-correlation-id=k-9}",
            new TreeMap<Object, Object>((Map<?, ?>) data.get("requestParameters")).toString());
    }

    @Test
    public void decoratesFrontend() {
        properties.setProperty("mule.policy", "rate-limit");
        properties.setProperty("mule.plugin", "auth");
        properties.setProperty("userid.header.parameter", "x-user");
        Map<String, Object> frontend = start(agent.request("/a client_id:c-1 x-user:alice"));
        assertEquals("orders-flow", frontend.get("TTPlugin.globalAttribute.FlowName"));
        assertEquals("rate-limit", frontend.get("TTPlugin.globalAttribute.Policy Name"));
        assertEquals("auth", frontend.get("Plugin Name"));
        assertEquals("c-1", frontend.get("Client ID"));
        assertEquals("alice", frontend.get("User ID"));
        // Without the configured header no User ID is added, and a blank header name adds none
        // even when x-user is sent.
        assertNull(start(agent.request("/a")).get("User ID"));
        properties.setProperty("userid.header.parameter", " ");
        assertNull(start(agent.request("/a x-user:alice")).get("User ID"));
    }

    private void assertShutoffs(String shutoffCounterMax, boolean... answers) {
        properties.setProperty("shutoffCounterMax", shutoffCounterMax);
        MuleHttpRequestAsyncFrontendStartTracer tracer = agent.loadTracer();
        for (boolean answer : answers) {
            assertEquals(answer, tracer.ITracerFactory_isShutoff());
        }
    }

    @Test
    public void decidesShutoff() {
        // With an empty or blank limit the first three checks report shut off and the fourth does
        // not. A limit of 0 reports not shut off unless the version is 3 or shutoff is true.
        assertShutoffs("", true, true, true, false);
        assertShutoffs(" ", true, true, true, false);
        assertShutoffs("0", false);
        properties.setProperty("introscope.agent.mule.version", "3");
        assertShutoffs("0", true);
        properties.setProperty("introscope.agent.mule.version", "4");
        assertShutoffs("0", false);
        properties.setProperty("introscope.agent.shutoff", "true");
        assertShutoffs("0", true);
    }

    @Test
    public void logsStartWhenConfigured() {
        start(agent.request("/a"));
        assertEquals(0, log.length());
        properties.setProperty("introscope.agent.mule.debug.asyncFrontend", "true");
        start(agent.request("/a"));
        assertTrue(log.toString().contains("requestPath=/a"));
    }

    @Test
    public void startsNothingWithoutRequestOrListenerNames() {
        Map<String, Object> before = start(agent.request("/a"));
        // A null context and a context holding no request must neither begin a frontend nor store
        // request parameters.
        for (Object requestContext : new Object[] {null, new HttpRequestContext(null)}) {
            InvocationData data = new InvocationData(null, requestContext);
            assertSame(before, start(data));
            assertNull(data.get("requestParameters"));
        }
        // A plain Object lacks the three name fields, so every read in MuleExtractData fails and
        // no app data is stored.
        InvocationData data = new InvocationData(new Object(), agent.request("/a").getInvocationParameterAsObject(0));
        start(data);
        assertNull(data.get("muleFlowAppData"));
    }
}
