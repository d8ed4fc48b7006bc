/*
 * Single-method callback that accepts one untyped object and returns nothing.
 */
package callbacks;

public interface Consumer2 {

	void apply(Object obj);
}
