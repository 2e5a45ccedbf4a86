/*
 * Reflection helpers for reaching Mule objects without compile-time types. Both invoke and
 * readField catch any exception, including the NullPointerException from a null target, log it at
 * debug level and return null, so callers test for null instead of catching. Logging reads the
 * channel from ModuleFeedbackHolder, which must be set first.
 */
package com.ca.apm.agent.extension.mule4.esb.util;

import com.ca.apm.agent.extension.mule4.gateway.util.Mule4GatewayConstants;
import com.ca.apm.agent.extension.mule4.gateway.util.ModuleFeedbackHolder;
import com.wily.util.feedback.IModuleFeedbackChannel;

import java.lang.reflect.Field;
import java.util.Arrays;

public final class MuleUtility {
    public static void logDebug(String message) {
        IModuleFeedbackChannel moduleFeedback = ModuleFeedbackHolder.getInstance().getModuleFeedback();
        if (moduleFeedback.isDebugEnabled()) {
            moduleFeedback.debug(Mule4GatewayConstants.MODULE, message);
        }
    }

    /**
     * Each argument is typed as String for the lookup, so invoke(request, "getHeaderValue",
     * "host") finds getHeaderValue(String). No arguments finds a zero-parameter public method, and
     * a method with other parameter types gives null.
     */
    public static Object invoke(Object target, String method, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            Arrays.fill(types, String.class);
            return target.getClass().getMethod(method, types).invoke(target, args);
        } catch (Exception e) {
            logDebug("Cannot call " + method + " on " + target + ": " + e);
            return null;
        }
    }

    /**
     * getDeclaredField ignores superclasses, so a field declared in a parent class gives null;
     * setAccessible allows private fields.
     */
    public static Object readField(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            logDebug("Cannot read " + name + " of " + target + ": " + e);
            return null;
        }
    }
}
