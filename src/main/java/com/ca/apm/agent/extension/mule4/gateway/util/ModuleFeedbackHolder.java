/*
 * Process-wide single holder of the log channel that MuleUtility.logDebug reads. getModuleFeedback
 * gives null until ensureModuleFeedbackObject is first called, and each later call replaces the
 * stored channel.
 */
package com.ca.apm.agent.extension.mule4.gateway.util;

import com.wily.util.feedback.IModuleFeedbackChannel;

public final class ModuleFeedbackHolder {
    private static final ModuleFeedbackHolder INSTANCE = new ModuleFeedbackHolder();

    private IModuleFeedbackChannel moduleFeedback;

    public static ModuleFeedbackHolder getInstance() {
        return INSTANCE;
    }

    public void ensureModuleFeedbackObject(IModuleFeedbackChannel moduleFeedback) {
        this.moduleFeedback = moduleFeedback;
    }

    public IModuleFeedbackChannel getModuleFeedback() {
        return moduleFeedback;
    }
}
