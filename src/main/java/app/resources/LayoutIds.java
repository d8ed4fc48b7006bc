/*
 * Exposes one compile-time int constant, which Java inlines into each class that reads it.
 */
package app.resources;

public abstract class LayoutIds {
    public static final int layoutId = 2131493031;
}
