/*
 * Exposes one compile-time int constant, which Java inlines into each class that reads it.
 */
package app.resources;

public abstract class ViewIds {
    public static final int viewId = 2131296877;
}
