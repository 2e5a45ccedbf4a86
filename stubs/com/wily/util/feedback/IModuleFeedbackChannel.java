package com.wily.util.feedback;

/** Stand-in for the agent's log channel of a module. */
public interface IModuleFeedbackChannel {
    boolean isDebugEnabled();

    boolean isDebugEnabled(String module);

    boolean isTraceEnabled();

    void debug(String module, String message);

    void trace(String module, String message);

    void info(String module, String message);
}
