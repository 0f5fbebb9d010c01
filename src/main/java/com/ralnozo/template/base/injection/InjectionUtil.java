/*
 * Reflection over the target class's own declarations, run once per root. A missing view leaves an
 * @Id field null and makes a @Click binding throw.
 */
package com.ralnozo.template.base.injection;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Fills the target's @Id fields with the views found under root and makes each view named by a
 * @Click method call that method, private ones included.
 */
public class InjectionUtil {

    public static void loadView(View root, final Object target) {
        try {
            // getDeclaredFields holds only fields of the target's own class, not those it
            // inherits.
            for (Field field : target.getClass().getDeclaredFields()) {
                Id id = field.getAnnotation(Id.class);
                if (id != null) {
                    field.setAccessible(true);
                    // An id absent from root sets the field to null.
                    field.set(target, root.findViewById(id.value()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        for (final Method method : target.getClass().getDeclaredMethods()) {
            Click click = method.getAnnotation(Click.class);
            if (click == null) {
                continue;
            }
            method.setAccessible(true);
            for (int viewId : click.value()) {
                // Each id listed in one @Click gets its own listener calling the same method.
                root.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The method must take exactly one View argument; anything it throws
                            // comes back wrapped in IllegalStateException.
                            method.invoke(target, v);
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
            }
        }
    }
}
