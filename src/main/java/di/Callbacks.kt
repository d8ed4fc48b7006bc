/*
 * Holds an optional close callback that takes the closed object.
 */
package di

data class Callbacks(
    val onClose: ((Any) -> Unit)? = null,
)
