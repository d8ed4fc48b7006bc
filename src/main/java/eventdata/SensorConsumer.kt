/*
 * A single-method callback that SensorDataProcessor uses for both its listeners and its consumers.
 */
package eventdata

/**
 * Takes the samples of one sensor stream, in arrival order.
 */
interface SensorConsumer<T> {
    fun accept(data: T)
}
