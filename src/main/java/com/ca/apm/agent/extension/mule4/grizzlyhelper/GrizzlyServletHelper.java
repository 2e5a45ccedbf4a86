/*
 * Lets the agent read a URL from a Mule request of unknown type. setGrizzlyHttpRequest must come
 * first. getRequestURL calls getUri on that object by reflection and gives null when no request is
 * set or the call fails.
 */
package com.ca.apm.agent.extension.mule4.grizzlyhelper;

import com.ca.apm.agent.extension.mule4.mule.MuleHttpOperationsDataFetcher;
import com.wily.introscope.agent.trace.servlet.IServletRequestHelper;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class GrizzlyServletHelper implements IServletRequestHelper {
    private Object grizzlyHttpRequest;

    public void setGrizzlyHttpRequest(Object grizzlyHttpRequest) {
        this.grizzlyHttpRequest = grizzlyHttpRequest;
    }

    public void setFeedback(IModuleFeedbackChannel moduleFeedback) {
        // Logs go through MuleUtility.
    }

    public String getRequestURL() {
        return MuleHttpOperationsDataFetcher.getRequestUrlFromRequest(grizzlyHttpRequest);
    }
}
