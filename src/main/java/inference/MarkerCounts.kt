package inference

import org.tensorflow.lite.DataType
import java.nio.ByteBuffer

/**
 * The model's output tensors by signature output name: each tensor's data type and the buffer the
 * run writes it into.
 */
class MarkerCounts(
    val dataTypes: Map<String, DataType>,
    val byteBuffers: Map<String, ByteBuffer>
)
