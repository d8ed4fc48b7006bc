/*
 * Forwards log calls to android.util.Log, but every method is gated on the private isDebug flag,
 * which is false, so as written no message is emitted. The overloads without a tag derive one from
 * the call stack through getTag. @Keep stops code shrinking from removing or renaming the object.
 */
package com.ixtaren.internal.util

import androidx.annotation.Keep

@Keep
internal object FsLog {

    // PUBLIC METHODS
    private val isDebug = false

    @JvmStatic
    fun e(message: String) {
        if (isDebug) {
            android.util.Log.e(getTag(), message)
        }
    }

    @JvmStatic
    fun d(tag: String, message: String) {
        if (isDebug) {
            android.util.Log.d(tag, message)
        }
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        if (isDebug)
            android.util.Log.e(tag, message)
    }

    @JvmStatic
    fun i(tag: String?, message: String) {
        if (isDebug) {
            android.util.Log.i(tag, message)
        }
    }

    @JvmStatic
    fun v(tag: String, message: String) {
        if (isDebug) {
            android.util.Log.v(tag, message)
        }
    }

    @JvmStatic
    fun w(tag: String, message: String) {
        if (isDebug) {
            android.util.Log.w(tag, message)
        }
    }

    /**
     * throwable
     */
    @JvmStatic
    fun d(tag: String, message: String, t: Throwable?) {
        if (isDebug) {
            android.util.Log.d(tag, message, t)
        }
    }

    @JvmStatic
    fun e(message: String?, t: Throwable) {
        if (isDebug) {
            e(getTag(), message, t)
        }
    }

    @JvmStatic
    fun e(tag: String, message: String?, t: Throwable?) {
        if (isDebug) {
            android.util.Log.e(tag, message, t)
        }
    }

    @JvmStatic
    fun i(tag: String, message: String?, t: Throwable?) {
        if (isDebug) {
            android.util.Log.i(tag, message, t)
        }
    }

    @JvmStatic
    fun v(tag: String, message: String, t: Throwable?) {
        if (isDebug) {
            android.util.Log.v(tag, message, t)
        }
    }


    @JvmStatic
    fun w(tag: String, message: String, t: Throwable?) {
        if (isDebug) {
            android.util.Log.w(tag, message, t)
        }
    }

    /**
     * HELPERS
     */


    private fun getTag(): String {

        // Index 0 is getTag and index 1 is the FsLog method that evaluated it, so index 2 is that
        // method's caller, whose class name becomes the tag.
        val ste = Throwable().stackTrace

        if (ste.size > 2) {
            var className = ste[2].className
            // For a name such as Outer$1 the enclosing class's simple name is used; if the lookup
            // throws, including a null declaring class tripping !!, everything from the first '$'
            // is cut off.
            if (className.indexOf('$') != -1) { // anonymous internal class e.g. com.example.Class$1
                try {
                    className =
                        Class.forName(className).declaringClass!!.simpleName // anonymous internal class, get parent e.g. Class
                } catch (e: Exception) {
                    className = className.substring(0, className.indexOf('$'))
                }
            }
            // Strips the package, e.g. com.example.Outer becomes Outer.
            if (className.contains(".")) {
                className = className.substring(className.lastIndexOf('.') + 1) // remove package prefix
            }

            return className
        }
        return ""
    }
}
