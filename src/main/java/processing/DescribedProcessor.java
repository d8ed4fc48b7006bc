/*
 * Runs a Kotlin suspend-style step taking a Function2 and Continuation, and also exposes a
 * SerialDescriptor.
 */
package processing;

import kotlin.coroutines.Continuation;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlin.jvm.functions.Function2;

public interface DescribedProcessor {

	Object process(Function2 transform, Continuation continuation);

	SerialDescriptor getDescriptor();
}
