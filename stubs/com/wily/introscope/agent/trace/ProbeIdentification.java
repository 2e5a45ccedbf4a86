package com.wily.introscope.agent.trace;

/** Stand-in for the agent's probe identification. */
public class ProbeIdentification {
}
