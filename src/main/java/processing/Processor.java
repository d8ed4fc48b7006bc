package processing;

import coroutines.Continuation2;
import kotlin.jvm.functions.Function2;

public interface Processor {

	Object process(Function2 transform, Continuation2 continuation);
}
