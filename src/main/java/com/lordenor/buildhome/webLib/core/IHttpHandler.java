/*
 * Supplies a root URL and a hook to adjust request arguments.
 */
package com.lordenor.buildhome.webLib.core;

import java.util.Map;

public interface IHttpHandler {
    void prepareArgs(Map<String, Object> args);
    String getRootUrl();
}
