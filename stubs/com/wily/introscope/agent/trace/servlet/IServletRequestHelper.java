package com.wily.introscope.agent.trace.servlet;

import com.wily.util.feedback.IModuleFeedbackChannel;

/** Stand-in for the agent's servlet request helper. */
public interface IServletRequestHelper extends IHttpRequestHelper {
    void setFeedback(IModuleFeedbackChannel feedback);
}
