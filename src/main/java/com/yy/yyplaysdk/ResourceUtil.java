/*
 * Looks up resource ids by name and type in the app's own package, so SDK code can name resources
 * as strings. Every lookup uses LoginManager's context, so init must have run.
 */
package com.yy.yyplaysdk;

import android.content.Context;

public class ResourceUtil {

    public static int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getString(String name) {
        return getIdentifier(name, "string");
    }

    public static int getStyle(String name) {
        return getIdentifier(name, "style");
    }

    public static int getDrawable(String name) {
        return getIdentifier(name, "drawable");
    }

    private static int getIdentifier(String name, String type) {
        Context context = LoginManager.getContext();
        // getIdentifier returns 0 when nothing matches, so a misspelled name yields 0 here instead
        // of an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
