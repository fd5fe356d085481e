package com.melnovan.watchr.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class TypefaceUtil {
    /**
     * Puts the font at assetPath in place of the Typeface static field called name, such as
     * "SERIF", so that text drawn in that face uses the font.
     */
    public static void overrideFont(Context context, String name, String assetPath) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), assetPath);
            Field field = Typeface.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, font);
        } catch (Exception e) {
            Log.e("TypefaceUtil", "Can not set " + name + " to " + assetPath, e);
        }
    }
}
