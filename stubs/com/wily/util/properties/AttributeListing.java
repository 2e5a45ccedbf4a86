package com.wily.util.properties;

import java.util.HashMap;

/** Stand-in for the agent's tracer parameters. */
public class AttributeListing extends HashMap<String, String> {
}
