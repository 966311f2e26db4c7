package com.lordenor.buildhome.declares;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the @ViewInject fields of a host with the views of a root, and makes the host the click
 * listener of the @ViewClick views. Fields of the host's own classes and their app superclasses
 * are handled.
 */
public class AutoInject {
    private final Object host;
    private final View root;

    private AutoInject(Object host, View root) {
        this.host = host;
        this.root = root;
    }

    public static AutoInject get(Object host, View root) {
        return new AutoInject(host, root);
    }

    public static AutoInject get(Activity activity) {
        return new AutoInject(activity, activity.getWindow().getDecorView());
    }

    public void autoInjectAllFragment() {
        inject();
    }

    public void autoInjectAllActivity() {
        inject();
    }

    private void inject() {
        for (Class<?> c = host.getClass(); c != null && !c.getName().startsWith("android"); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    field.setAccessible(true);
                    try {
                        field.set(host, root.findViewById(viewInject.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
                ViewClick viewClick = field.getAnnotation(ViewClick.class);
                if (viewClick != null) {
                    View view = root.findViewById(viewClick.value());
                    if (view != null) {
                        view.setOnClickListener((View.OnClickListener) host);
                    }
                }
            }
        }
    }
}
