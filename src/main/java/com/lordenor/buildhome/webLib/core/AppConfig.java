/*
 * Exposes the static LogUtils.DEBUG_FLAG through a getter and setter, so changes apply everywhere
 * at once.
 */
package com.lordenor.buildhome.webLib.core;

import com.lordenor.buildhome.webLib.utils.LogUtils;

public class AppConfig {
    public boolean getDebug(){
        return LogUtils.DEBUG_FLAG;
    }
    public void setDebug(boolean debug){
        LogUtils.DEBUG_FLAG = debug;
    }
}
