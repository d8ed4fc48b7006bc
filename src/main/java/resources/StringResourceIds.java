/*
 * Holds one integer string-resource identifier set in a static initializer.
 */
package resources;

public abstract class StringResourceIds {
   public static final int stringResourceId;

   static {
      stringResourceId = 2131952840;
   }
}
