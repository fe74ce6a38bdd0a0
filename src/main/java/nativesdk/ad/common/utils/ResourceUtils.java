/*
 * Resolves a resource id from a resource type and name, one method per type, each returning 0 when
 * nothing is found. Every method picks between Reflect's R-class lookup in the given
 * resourcePackageName and Resources.getIdentifier in the context's own package. The choice depends
 * on whether a fixed string literal contains sourceMode, so all methods share one lookup mode set
 * by that field.
 */
package nativesdk.ad.common.utils;

import android.content.Context;

public class ResourceUtils {

    /**
     * Selects the lookup path. It is private and nothing in this class assigns it, so the contains
     * check in every getter is true and every getter uses the reflection path.
     */
    private static String sourceMode = "internal";
    private static String externalMode = "external";

    /**
     * Example: getLayoutId(ctx, "main", "com.example") reads com.example.R$layout.main and returns
     * its int value, or 0 if any step of the lookup fails.
     */
    public static int getLayoutId(Context context,String name,String resourcePackageName){
        int resId = 0;
        // The test is substring containment, not equality: "internal" appears inside the literal,
        // so any sourceMode that is a substring of it, including an empty string, also selects
        // reflection.
        if("avazu_internal".contains(sourceMode)){
            resId = Reflect.getResourseIdByName(resourcePackageName,"layout",name);
        } else
            resId = context.getResources().getIdentifier(name,"layout",context.getPackageName());
        return resId;
    }

    public static int getStringId(Context context,String name,String resourcePackageName){
        int resId = 0;
        if("avazu_internal".contains(sourceMode)){
            resId = Reflect.getResourseIdByName(resourcePackageName,"string",name);
        } else
            resId = context.getResources().getIdentifier(name,"string",context.getPackageName());
        return resId;
    }

    public static int getDrawableId(Context context,String name,String resourcePackageName){
        int resId = 0;
        if("avazu_internal".contains(sourceMode)){
            resId = Reflect.getResourseIdByName(resourcePackageName,"drawable",name);
        } else
            resId = context.getResources().getIdentifier(name,"drawable",context.getPackageName());
        return resId;
    }

    public static int getId(Context context,String name,String resourcePackageName){
        int resId = 0;
        if("avazu_internal".contains(sourceMode)){
            resId = Reflect.getResourseIdByName(resourcePackageName,"id",name);
        } else
            resId = context.getResources().getIdentifier(name,"id",context.getPackageName());
        return resId;
    }

    public static int getColorId(Context context,String name,String resourcePackageName){
        int resId = 0;
        if("avazu_internal".contains(sourceMode)){
            resId = Reflect.getResourseIdByName(resourcePackageName,"color",name);
        } else
            resId = context.getResources().getIdentifier(name,"color",context.getPackageName());
        return resId;
    }

    public static int getArrayId(Context context,String name,String resourcePackageName){
        int resId = 0;
        if("avazu_internal".contains(sourceMode)){
            resId = Reflect.getResourseIdByName(resourcePackageName,"array",name);
        } else
            resId = context.getResources().getIdentifier(name,"array",context.getPackageName());
        return resId;
    }

    public static int getStyleId(Context context,String name,String resourcePackageName){
        int resId = 0;
        if("avazu_internal".contains(sourceMode)){
            resId = Reflect.getResourseIdByName(resourcePackageName,"style",name);
        } else
            resId = context.getResources().getIdentifier(name,"style",context.getPackageName());
        return resId;
    }

    /**
     * Reflect reads the field with getInt, so only int fields resolve here; a name whose R field
     * is an int array ends in a caught IllegalArgumentException and yields 0.
     */
    public static int getStyleableId(Context context,String name,String resourcePackageName){
        int resId = 0;
        if("avazu_internal".contains(sourceMode)){
            resId = Reflect.getResourseIdByName(resourcePackageName,"styleable",name);
        }else
            resId = context.getResources().getIdentifier(name,"styleable",context.getPackageName());
        return resId;
    }

    public static int getAttrId(Context context,String name,String resourcePackageName){
        int resId = 0;
        if("avazu_internal".contains(sourceMode)){
            resId = Reflect.getResourseIdByName(resourcePackageName,"attr",name);
        } else
            resId = context.getResources().getIdentifier(name,"attr",context.getPackageName());
        return resId;
    }

    public static int getDimenId(Context context,String name,String resourcePackageName){
        int resId = 0;
        if("avazu_internal".contains(sourceMode)){
            resId = Reflect.getResourseIdByName(resourcePackageName,"dimen",name);
        } else
            resId = context.getResources().getIdentifier(name,"dimen",context.getPackageName());
        return resId;
    }

}
