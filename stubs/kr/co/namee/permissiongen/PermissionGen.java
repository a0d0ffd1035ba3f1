/*
 * Stand-in for kr.co.namee.permissiongen.PermissionGen (the PermissionGen library, once on
 * jcenter, not served by any registry now). needPermission calls the target's
 * @PermissionSuccess(requestCode) method at once when every permission is already granted, and
 * otherwise asks the system for the missing ones. onRequestPermissionsResult then calls the
 * @PermissionSuccess or @PermissionFail method of that request code through reflection.
 */
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionGen {

    private PermissionGen() {
    }

    /**
     * target is the Activity whose annotated methods receive the outcome.
     */
    public static void needPermission(Object target, int requestCode, String[] permissions) {
        // Only an Activity target works here, since the target is cast to Activity; the
        // PermissionGen library also has overloads that take a Fragment.
        Activity activity = (Activity) target;
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            invoke(target, PermissionSuccess.class, requestCode);
        } else {
            activity.requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Success when the request was answered and every permission was granted; an empty answer
     * means the request was cancelled and counts as a failure.
     */
    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // An empty grantResults gives failure in this stub, unlike PermissionGen, which calls the
        // @PermissionSuccess method when no result is denied, an empty array included.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        invoke(target, granted ? PermissionSuccess.class : PermissionFail.class, requestCode);
    }

    private static void invoke(Object target, Class<? extends Annotation> type, int requestCode) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(type);
                if (annotation == null || requestCode(annotation) != requestCode) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new IllegalStateException(cause);
                }
                return;
            }
        }
    }

    private static int requestCode(Annotation annotation) {
        if (annotation instanceof PermissionSuccess) {
            return ((PermissionSuccess) annotation).requestCode();
        }
        return ((PermissionFail) annotation).requestCode();
    }
}
