/*
 * Opens TensorFlow Lite interpreters through one shared instance; each call opens a new
 * interpreter, which the caller owns.
 */
package app.collision.model

import org.tensorflow.lite.Interpreter
import java.io.File

/**
 * Opens a TensorFlow Lite model file; an unreadable or invalid file throws.
 */
class InterpreterFactory private constructor() {

    fun createInterpreter(modelFile: File): Interpreter = Interpreter(modelFile)

    companion object {
        @JvmStatic
        val instance: InterpreterFactory = InterpreterFactory()
    }
}
