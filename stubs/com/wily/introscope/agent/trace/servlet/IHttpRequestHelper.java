package com.wily.introscope.agent.trace.servlet;

/** Stand-in for the agent's view of an HTTP request. */
public interface IHttpRequestHelper {
    String getRequestURL();
}
