package processing;

import coroutines.Continuation2;
import descriptors.Descriptor;
import kotlin.jvm.functions.Function2;

public interface DescribedProcessor {

	Object process(Function2 transform, Continuation2 continuation);

	Descriptor getDescriptor();
}
