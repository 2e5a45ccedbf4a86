package com.wily.introscope.agent;

import com.ca.apm.agent.extension.mule4.tracer.MuleHttpRequestAsyncFrontendStartTracer;
import com.wily.introscope.agent.blame.VirtualStack;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.AttributeListing;
import org.glassfish.grizzly.http.HttpRequestPacket;
import org.mule.extension.http.internal.listener.HttpListener;
import org.mule.runtime.http.api.domain.request.HttpRequestContext;
import org.mule.service.http.impl.service.server.grizzly.GrizzlyHttpRequestAdapter;

import java.util.Arrays;
import java.util.Properties;
import java.util.Scanner;

/** Stand-in for the APM agent; main feeds the tracer requests from standard input. */
public class Agent implements IAgent, IModuleFeedbackChannel {
    private final Properties properties;
    private final int logLevel;

    public Agent(Properties properties) {
        this.properties = properties;
        logLevel = Arrays.asList("INFO", "DEBUG", "TRACE").indexOf(properties.getProperty("agent.log.level", "INFO"));
    }

    public static void main(String[] args) {
        Agent agent = new Agent(System.getProperties());
        MuleHttpRequestAsyncFrontendStartTracer tracer = agent.loadTracer();
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            String line = in.nextLine();
            if (tracer.ITracerFactory_isShutoff()) {
                System.out.println("shut off: " + line);
            } else {
                tracer.ITracer_startTrace(0, agent.request(line));
                System.out.println("frontend: " + VirtualStack.getTransactionCache().getFrontend());
            }
        }
    }

    public MuleHttpRequestAsyncFrontendStartTracer loadTracer() {
        AttributeListing parameters = new AttributeListing();
        for (String name : properties.stringPropertyNames()) {
            parameters.put(name, properties.getProperty(name));
        }
        return new MuleHttpRequestAsyncFrontendStartTracer(this, parameters, new ProbeIdentification(), null);
    }

    public InvocationData request(String line) {
        String[] words = line.trim().split("\\s+");
        String[] target = words[0].split("\\?", 2);
        HttpRequestPacket.Builder packet = HttpRequestPacket.builder().protocol("HTTP/1.1")
            .uri(target[0]).query(target.length > 1 ? target[1] : null).host("localhost:8081");
        for (int i = 1; i < words.length; i++) {
            String[] header = words[i].split(":", 2);
            packet.header(header[0], header[1]);
        }
        HttpListener listener = new HttpListener(properties.getProperty("mule.flow", "orders-flow"),
            properties.getProperty("mule.policy"), properties.getProperty("mule.plugin"));
        return new InvocationData(listener, new HttpRequestContext(new GrizzlyHttpRequestAdapter(packet.build())));
    }

    public IModuleFeedbackChannel IAgent_getModuleFeedback() {
        return this;
    }

    public Properties IAgent_getIndexedProperties() {
        return properties;
    }

    public boolean isDebugEnabled() {
        return logLevel >= 1;
    }

    public boolean isDebugEnabled(String module) {
        return isDebugEnabled();
    }

    public boolean isTraceEnabled() {
        return logLevel >= 2;
    }

    public void debug(String module, String message) {
        log("DEBUG", module, message);
    }

    public void trace(String module, String message) {
        log("TRACE", module, message);
    }

    public void info(String module, String message) {
        log("INFO", module, message);
    }

    protected void log(String level, String module, String message) {
        System.out.println(level + " " + module + ": " + message);
    }
}
