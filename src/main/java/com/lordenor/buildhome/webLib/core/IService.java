/*
 * Contract for services that run with a Context and string arguments.
 */
package com.lordenor.buildhome.webLib.core;

import android.content.Context;

import java.util.Map;

public interface IService {
    void Execute(Context context, Map<String, String> args);
}
