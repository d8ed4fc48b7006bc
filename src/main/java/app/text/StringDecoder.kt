package app.text

/**
 * Deliberately no decoder. The app's hidden strings are passed through here; this object decodes
 * nothing: decode gives back its argument unchanged and seed a fixed non-zero number, so the paths
 * that use it stop where their encoded literals lead.
 */
object StringDecoder {

    @JvmStatic
    fun seed(): Int = 1

    @JvmStatic
    fun decode(value: String, key: Int): String = value
}
