/*
 * Traces the start of an asynchronous HTTP request that reaches a Mule 4 HTTP listener.
 * ITracer_startTrace takes the Grizzly request out of the listener's request context and builds a
 * map of the request path, URL and selected headers. It also extracts the flow's app data, and
 * stores all three in the InvocationData under keyword names before the parent start runs. The
 * protected overrides read those same keys back. Once the parent start returns, the flow, policy,
 * plugin, client id and user id values are attached as parameters of the frontend component.
 */
package com.ca.apm.agent.extension.mule4.tracer;

import com.ca.apm.agent.extension.mule4.common.data.MuleAppData;
import com.ca.apm.agent.extension.mule4.esb.util.MuleUtility;
import com.ca.apm.agent.extension.mule4.gateway.util.ModuleFeedbackHolder;
import com.ca.apm.agent.extension.mule4.gateway.util.Mule4GatewayConstants;
import com.ca.apm.agent.extension.mule4.gateway.util.MuleRequestParamNames;
import com.ca.apm.agent.extension.mule4.grizzlyhelper.GrizzlyServletHelper;
import com.ca.apm.agent.extension.mule4.mule.MuleDebugLog;
import com.ca.apm.agent.extension.mule4.mule.MuleExtractData;
import com.ca.apm.agent.extension.mule4.mule.MuleHttpOperationsDataFetcher;
import com.ca.apm.agent.extension.mule4.mule.MuleKeywords;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.async.AsyncHttpFrontendStartTracer;
import com.wily.introscope.agent.blame.VirtualStack;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.servlet.IHttpRequestHelper;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.AttributeListing;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MuleHttpRequestAsyncFrontendStartTracer extends AsyncHttpFrontendStartTracer {

    /**
     * Used as the key exactly as written, while the policy name key gets the ATTR_KEY_PREFIX
     * prepended.
     */
    private static final String ATTRIBUTE_FLOW_NAME = "TTPlugin.globalAttribute.FlowName";

    private static final String ATTRIBUTE_POLICY_NAME = "Policy Name";
    private static final String ATTRIBUTE_PLUGIN_NAME = "Plugin Name";
    private static final String ATTRIBUTE_CLIENT_ID = "Client ID";

    /**
     * Read from "userid.header.parameter"; when null or blank, monitorUserId returns false and no
     * user id header is read.
     */
    private final String userIdHeaderField;
    /**
     * Atomic because isShutoff may be polled from several threads; it counts the calls answered
     * true before the real check is made.
     */
    private final AtomicInteger shutoffCounter = new AtomicInteger(0);
    /**
     * Number of initial isShutoff calls that return true unconditionally; "shutoffCounterMax"
     * overrides it.
     */
    private int shutoffCounterMax = 3;

    private final IModuleFeedbackChannel moduleFeedback;

    public MuleHttpRequestAsyncFrontendStartTracer(IAgent agent, AttributeListing parameters, ProbeIdentification probe,
        Object sampleTracedObject) {
        super(agent, parameters, probe, sampleTracedObject);

        moduleFeedback = agent.IAgent_getModuleFeedback();

        userIdHeaderField = parameters.get("userid.header.parameter");

        String shutoffCounterMaxStr = parameters.get("shutoffCounterMax");
        if(shutoffCounterMaxStr != null && !shutoffCounterMaxStr.isEmpty()){
            // Trimming after the empty check means " 5 " parses to 5, while a value of only spaces
            // becomes "" and falls into the catch.
            shutoffCounterMaxStr = shutoffCounterMaxStr.trim();
            try {
                shutoffCounterMax = Integer.parseInt(shutoffCounterMaxStr);
            }
            catch (NumberFormatException nfe) {
                // Any unparsable value, e.g. "abc", restores the default of 3.
                shutoffCounterMax = 3;
            }
        }

        ModuleFeedbackHolder.getInstance().ensureModuleFeedbackObject(moduleFeedback);
        MuleDebugLog.getInstance().readAsyncFrontendDebugLogFromConfig(agent.IAgent_getIndexedProperties());
    }

    /**
     * A new helper is built on each call around the Grizzly request that ITracer_startTrace
     * stored; if nothing was stored, the helper is given null.
     */
    protected IHttpRequestHelper getHttpRequestHelper(InvocationData invocationData) {
        Object grizzlyHttpRequest = invocationData.get(MuleKeywords.GRIZZLY_HTTP_REQUEST.getName());
        GrizzlyServletHelper helper = new GrizzlyServletHelper();
        helper.setGrizzlyHttpRequest(grizzlyHttpRequest);
        helper.setFeedback(moduleFeedback);
        return helper;
    }

    protected Object getHttpRequestObject(InvocationData invocationData) {
        Object grizzlyHttpRequest = invocationData.get(MuleKeywords.GRIZZLY_HTTP_REQUEST.getName());
        return MuleHttpOperationsDataFetcher.getHttpRequestPacket(grizzlyHttpRequest);
    }

    /**
     * Null when no app data was stored, for example when startTrace returned before storing it.
     */
    protected String getApplicationName(InvocationData invocationData) {
        MuleAppData muleAppData = (MuleAppData) invocationData.get(MuleKeywords.MULE_FLOW_APP_DATA.getName());
        return muleAppData != null ? muleAppData.getFlowName() : null;
    }

    @Override
    public void ITracer_startTrace(int tracerIndex, InvocationData invocationData) {

        // Taken before the null checks, so the start time is recorded even when the method returns
        // early.
        invocationData.storeWallClockStartTime();

        Object httpListener = invocationData.getInvocationObject();

        // Request is a Mule RequestContext type...
        Object requestContext = invocationData.getInvocationParameterAsObject(0);
        if (requestContext == null) {
            if (moduleFeedback.isDebugEnabled()) {
                moduleFeedback.debug(Mule4GatewayConstants.MODULE, "requestContext parameter is NULL, will not process anything");
            }
            // Returning here skips super.ITracer_startTrace, so nothing further is traced for this
            // invocation.
            return;
        }

        // object of grizzly is required for harvesting, we need to retrieve it from request parameter
        Object grizzlyHttpRequest = MuleHttpOperationsDataFetcher.getRequestFromRC(requestContext);
        if (grizzlyHttpRequest == null) {
            if (moduleFeedback.isDebugEnabled()) {
                moduleFeedback.debug(Mule4GatewayConstants.MODULE, "grizzlyHttpRequest parameter is NULL part of requestContext, will not process anything");
            }
            return;
        }
        // Stored before the parent start so that getHttpRequestHelper and getHttpRequestObject,
        // which read this key, find it.
        invocationData.put(MuleKeywords.GRIZZLY_HTTP_REQUEST.getName(), grizzlyHttpRequest);

        Map<String, String> parameters = prepareRequestParameters(grizzlyHttpRequest);
        invocationData.put(MuleRequestParamNames.REQUEST_PARAMETERS.getValue(), parameters);

        MuleAppData muleAppData = MuleExtractData.getMuleAppData(httpListener);
        if (moduleFeedback.isTraceEnabled()) {
            moduleFeedback.trace(Mule4GatewayConstants.MODULE, "MuleHttpRequestAsyncFrontendStartTracer - " + muleAppData);
        }
        // Stored before the parent start so that getApplicationName can return the flow name.
        invocationData.put(MuleKeywords.MULE_FLOW_APP_DATA.getName(), muleAppData);

        super.ITracer_startTrace(tracerIndex, invocationData);

        MuleDebugLog.getInstance().asyncFrontendStartLogMessage(invocationData, moduleFeedback);

        // Takes no values as arguments; it reads back the app data and request map stored above
        // from invocationData.
        injectParameters(invocationData);
    }

    /**
     * Obtain request path, request URL and interesting request headers.
     * Interesting request headers :  ClientID, COR_ID and the configured user id header
     */
    private Map<String, String> prepareRequestParameters(Object httpRequest) {
        Map<String, String> parameters = new HashMap<String, String>();
        String requestPath = MuleHttpOperationsDataFetcher.getPathFromRequest(httpRequest);
        String requestUrl = MuleHttpOperationsDataFetcher.getRequestUrlFromRequest(httpRequest);

        // Path and URL are put even when the fetcher returns null, because HashMap accepts null
        // values.
        parameters.put(MuleRequestParamNames.REQUEST_PATH.getValue(), requestPath);
        parameters.put(MuleRequestParamNames.REQUEST_URL.getValue(), requestUrl);

        Collection<String> headerNames = MuleHttpOperationsDataFetcher.getHeaderNamesFromRequest(httpRequest);
        // Header lookups happen only when header names exist, and each header is fetched only if
        // its exact name is in the returned collection.
        if (headerNames != null && !headerNames.isEmpty()) {
            String clientIdName = MuleRequestParamNames.CLIENT_ID.getValue();
            String corIdName = MuleRequestParamNames.COR_ID.getValue();

            if (headerNames.contains(clientIdName)) {
                String clientIdValue = MuleHttpOperationsDataFetcher.getHeaderValueFromRequest(httpRequest, clientIdName);
                parameters.put(clientIdName, clientIdValue);
            }

            if (headerNames.contains(corIdName)) {
                parameters.put(corIdName, MuleHttpOperationsDataFetcher.getHeaderValueFromRequest(httpRequest, corIdName));
            }

            // monitorUserId is tested first, so a null or blank configured header name is never
            // searched for.
            if (monitorUserId() && headerNames.contains(userIdHeaderField)) {
                String userIdValue = MuleHttpOperationsDataFetcher.getHeaderValueFromRequest(httpRequest, userIdHeaderField);
                // Stored under the literal "User ID", the same key injectParameters reads.
                parameters.put("User ID", userIdValue);
            }
        }
        return parameters;
    }

    /**
     * Inject what we found here as parameters of the frontend component using decorateComponentWithParam.
     */
    private void injectParameters(InvocationData invocationData) {

        MuleAppData muleAppData = (MuleAppData) invocationData.get(MuleKeywords.MULE_FLOW_APP_DATA.getName());

        // Each attribute is injected only when the app data exists and reports that value as
        // present.
        if (muleAppData != null && muleAppData.hasFlowName()) {
            injectProperty(invocationData, ATTRIBUTE_FLOW_NAME, muleAppData.getFlowName());
        }

        if (muleAppData != null && muleAppData.hasPolicyName()) {
            injectProperty(invocationData, MuleKeywords.ATTR_KEY_PREFIX.getName() + ATTRIBUTE_POLICY_NAME, muleAppData.getPolicyName());
        }

        if (muleAppData != null && muleAppData.hasPluginName()) {
            injectProperty(invocationData, ATTRIBUTE_PLUGIN_NAME, muleAppData.getPluginName());
        }

        /*
            ****** Request parameters *****
         */

        Map<String, String> parameters =
                (Map<String, String>) invocationData.get(MuleRequestParamNames.REQUEST_PARAMETERS.getValue());
        // Guards against invocations where the request map was never stored.
        if(parameters == null) {
            return;
        }

        String clientId = parameters.get(MuleRequestParamNames.CLIENT_ID.getValue());
        if (clientId != null) {
            injectProperty(invocationData, ATTRIBUTE_CLIENT_ID, clientId);
        }

        // Matches the literal key written by prepareRequestParameters.
        String userId = parameters.get("User ID");
        if (userId != null) {
            injectProperty(invocationData, "User ID", userId);
        }
    }

    /**
     * A header setting such as "   " counts as unset.
     */
    private boolean monitorUserId() {
        return userIdHeaderField != null && !userIdHeaderField.trim().isEmpty();
    }

    @Override
    public boolean ITracerFactory_isShutoff() {

        // With the default maximum of 3, the first three calls log counter values 0, 1 and 2 and
        // return true; the fourth call and every later one go on to the real check.
        if(shutoffCounter.get() < shutoffCounterMax) {
            int shutValue = shutoffCounter.getAndIncrement();
            MuleUtility.logDebug("MuleHttpRequestAsyncFrontendStartTracer shutoffCounter: " + shutValue);
            return true;
        }

        final String version = getAgent().IAgent_getIndexedProperties().getProperty("introscope.agent.mule.version");

        // Called on every check after the initial ones, so the parent's shutoff state is always
        // consulted alongside the version.
        final boolean superShutoff = super.ITracerFactory_isShutoff();
        // A missing version property does not shut the tracer off; any set value other than "4",
        // e.g. "3", does.
        final boolean shutoff =  superShutoff  ||
                (version != null && !"4".equals(version));

        // Logged at info level on each shutoff reported by the parent, together with the current
        // frontend from the transaction cache.
        if(superShutoff) {
            moduleFeedback.info(module," MuleHttpRequestAsyncFrontendStartTracer isShutoff - Frontend: " +
                    VirtualStack.getTransactionCache().getFrontend());
        }

        if (moduleFeedback.isDebugEnabled(module)) {
            moduleFeedback.info(module, "MuleHttpRequestAsyncFrontendStartTracer super.ITracerFactory_isShutoff=" + superShutoff + " isShutoff=" + shutoff);
        }
        return shutoff;
    }

    private void injectProperty(InvocationData invocationData, String key, String value) {
        // Every injected key and value goes to the component labelled "Frontend component" on the
        // async stack.
        asyncStack.decorateComponentWithParam(invocationData, key, value, "Frontend component");
    }
}
