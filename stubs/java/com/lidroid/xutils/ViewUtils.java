// Stand-in for xUtils 2's ViewUtils: injects @ViewInject views and @ResInject resources, wires @OnClick/@OnFocusChange.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /** Scans the handler's own class (not its superclasses); views missing from root are left null. */
    public static void inject(Object handler, View root) {
        for (Field f : handler.getClass().getDeclaredFields()) {
            ViewInject view = f.getAnnotation(ViewInject.class);
            ResInject res = f.getAnnotation(ResInject.class);
            try {
                Object value = view != null ? root.findViewById(view.value())
                        : res == null ? null
                        : res.type() == ResType.String ? root.getResources().getString(res.id())
                        : root.getResources().getStringArray(res.id());
                if (value != null) {
                    f.setAccessible(true);
                    f.set(handler, value);
                }
            } catch (Exception e) {
                Log.e("ViewUtils", "cannot inject " + f.getName(), e);
            }
        }
        // Only @OnClick and @OnFocusChange are wired here; xUtils also handles @OnLongClick,
        // @OnItemClick and other listener annotations.
        for (Method m : handler.getClass().getDeclaredMethods()) {
            OnClick click = m.getAnnotation(OnClick.class);
            OnFocusChange focus = m.getAnnotation(OnFocusChange.class);
            if (click == null && focus == null) {
                continue;
            }
            m.setAccessible(true);
            for (int id : click == null ? new int[0] : click.value()) {
                View v = root.findViewById(id);
                try {
                    if (v != null) {
                        v.setOnClickListener(clicked -> call(m, handler, clicked));
                    }
                } catch (RuntimeException e) {
                    Log.e("ViewUtils", "cannot wire " + m.getName(), e); // as xUtils: an AdapterView refuses click listeners
                }
            }
            for (int id : focus == null ? new int[0] : focus.value()) {
                View v = root.findViewById(id);
                if (v != null) {
                    v.setOnFocusChangeListener((changed, hasFocus) -> call(m, handler, changed, hasFocus));
                }
            }
        }
    }

    private static void call(Method m, Object handler, Object... args) {
        try {
            m.invoke(handler, args);
        } catch (ReflectiveOperationException e) {
            Log.e("ViewUtils", "event handler " + m.getName() + " failed", e.getCause() != null ? e.getCause() : e);
        }
    }
}
