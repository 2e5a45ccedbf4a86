package com.wily.introscope.agent.async;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.blame.VirtualStack;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.servlet.IHttpRequestHelper;
import com.wily.util.properties.AttributeListing;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the agent's tracer that begins an HTTP frontend. */
public abstract class AsyncHttpFrontendStartTracer {
    protected final String module = "AsyncHttpFrontend";
    protected final VirtualStack asyncStack = VirtualStack.getTransactionCache();
    private final IAgent agent;

    public AsyncHttpFrontendStartTracer(IAgent agent, AttributeListing parameters, ProbeIdentification probe,
        Object sampleTracedObject) {
        this.agent = agent;
    }

    protected abstract IHttpRequestHelper getHttpRequestHelper(InvocationData invocationData);

    protected abstract Object getHttpRequestObject(InvocationData invocationData);

    protected abstract String getApplicationName(InvocationData invocationData);

    public IAgent getAgent() {
        return agent;
    }

    public void ITracer_startTrace(int tracerIndex, InvocationData invocationData) {
        Map<String, Object> frontend = new LinkedHashMap<String, Object>();
        frontend.put("Application", getApplicationName(invocationData));
        frontend.put("URL", getHttpRequestHelper(invocationData).getRequestURL());
        frontend.put("Request", getHttpRequestObject(invocationData));
        asyncStack.beginFrontend(frontend);
    }

    public boolean ITracerFactory_isShutoff() {
        return Boolean.parseBoolean(agent.IAgent_getIndexedProperties().getProperty("introscope.agent.shutoff"));
    }
}
