/*
 * Static slot for the application Context; null until it is assigned.
 */
package app.base;

import android.content.Context;

/**
 * Holds the Application context; PaintApplication sets it first thing at start.
 */
public class AppContextHolder {
    public static Context appContext;
}
