/*
 * Plain holder of a notification's title, message and background colour resource id; the fields
 * start as null and 0.
 */
package app.push;

/**
 * Content of a local push notification. backgroundRes names a colour resource.
 */
public class PushInfo {
    public String title;
    public String message;
    public int backgroundRes;
}
