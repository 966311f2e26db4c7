/*
 * Name-keyed registry of service objects; adding an existing name replaces the previous entry.
 */
package com.lordenor.buildhome.webLib.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceManager {
    public Map<String,Object> manager = new HashMap<>();

    public void add(String name,Object service){
        manager.put(name,service);
    }
    /**
     * Collects every entry whose runtime class is classType or a subtype of it, in HashMap order.
     */
    public <T> List<T> get(Class<T> classType){
        List<T> ret = new ArrayList<>();
        for (Object value : manager.values()) {
            if (classType.isAssignableFrom(value.getClass())){
                ret.add(((T)value));
            }
        }
        return ret;
    }
    /**
     * Looks up by name only. The entry is cast without checking classType, and a missing name
     * gives null.
     */
    public <T> T get(String name,Class<T> classType){
        return (T)manager.get(name) ;
    }

}
