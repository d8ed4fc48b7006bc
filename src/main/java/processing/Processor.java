/*
 * Processing step in Kotlin suspend form, taking a two-argument function and a Continuation.
 */
package processing;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface Processor {

	Object process(Function2 transform, Continuation continuation);
}
