/*
 * Reflection helpers for two jobs: reading a resource id as a static int field of a nested class
 * inside a package's generated R class, and replacing a View's vertical scrollbar thumb by
 * reaching through View's private scroll cache to its scrollbar object. The caught reflection
 * exceptions are printed and swallowed, so callers get an id of 0 or an unchanged scrollbar.
 */
package nativesdk.ad.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflect {


    /**
     * Scans the member classes of packageName + ".R" for the one whose nested name equals
     * className, then reads the named field from it; returns 0 if the R class, the nested class or
     * the field cannot be found.
     */
    public static int getResourseIdByName(String packageName,String className, String name) {
        int id = 0;
        try {
            Class r = Class.forName(packageName + ".R");
            Class[] classes = r.getClasses();
            Class desireClass = null;
            for (int i = 0; i < classes.length; ++i) {
                // Keeps the text after '$' in the binary name, e.g. "com.example.R$layout" gives
                // "layout".
                String dirType = classes[i].getName().split("\\$")[1];
                if (dirType.equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }
            // If no nested class matched, id stays 0; getInt ignores its object argument when the
            // field is static.
            if(desireClass != null)
                id = desireClass.getField(name).getInt(desireClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return id;
    }


    public static void setScrollBarDrawable(View v, int resId, Context context) {
        try {
            //用反射设置 ScrollBar
            Field mScrollCacheField = View.class
                    .getDeclaredField("mScrollCache");
            // Needed so that get can read the field past its access modifier.
            mScrollCacheField.setAccessible(true);
            Object mScrollCache = mScrollCacheField.get(v);
            Field scrollBarField = mScrollCache.getClass().getDeclaredField(
                    "scrollBar");
            Object scrollBar = scrollBarField.get(mScrollCache);
            Method method;
            method = scrollBar.getClass().getDeclaredMethod(
                    "setVerticalThumbDrawable", Drawable.class);
            method.setAccessible(true);
            // From API 21, getDrawable takes a Theme, passed here as null; older versions only
            // have the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                method.invoke(
                        scrollBar,
                        context.getApplicationContext().getResources()
                                .getDrawable(resId, null));

            } else {
                method.invoke(
                        scrollBar,
                        context.getApplicationContext().getResources()
                                .getDrawable(resId));

            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

}
