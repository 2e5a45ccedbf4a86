package com.wily.introscope.agent;

import com.wily.util.feedback.IModuleFeedbackChannel;

import java.util.Properties;

/** Stand-in for the APM agent's interface. */
public interface IAgent {
    IModuleFeedbackChannel IAgent_getModuleFeedback();

    Properties IAgent_getIndexedProperties();
}
