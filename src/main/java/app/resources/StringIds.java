/*
 * Exposes one compile-time int constant, which Java inlines into each class that reads it.
 */
package app.resources;

public abstract class StringIds {
    public static final int stringId = 2131886362;
}
