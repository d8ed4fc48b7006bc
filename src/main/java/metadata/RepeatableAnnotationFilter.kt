package metadata

import ja.r0_2
import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.internal.impl.load.kotlin.p_2
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.FqName

import ra.JvmAnnotationNames
import ra.w_2

/**
 * Holds the class ids of a fixed set of JVM annotations and checks classes for one marker annotation.
 */
object RepeatableAnnotationFilter {

    /**
     * Each name becomes a top-level class id, and collecting into a set drops duplicates.
     */
    val annotationClassIds: Set<ClassId> = listOf<FqName>(
        JvmAnnotationNames.a,
        JvmAnnotationNames.k,
        JvmAnnotationNames.l,
        JvmAnnotationNames.d,
        JvmAnnotationNames.f,
        JvmAnnotationNames.i,
    ).mapTo(mutableSetOf(), ClassId::topLevel)

    val repeatableClassId: ClassId = ClassId.topLevel(JvmAnnotationNames.REPEATABLE_ANNOTATION)

    /**
     * Visits the annotations of the given class and returns true if one of them has the
     * class id given by [w_2].
     */
    fun hasRepeatableAnnotation(klass: p_2): Boolean {
        // A BooleanRef lets the anonymous visitor set a flag that this method reads once the visit
        // is done.
        val found = Ref.BooleanRef()

        klass.f(
            object : p_2.c_2 {
                override fun b(classId: ClassId, source: r0_2): p_2.a_2? {
                    // Every annotation is visited; the flag is only ever set, never cleared, so a
                    // match on any one of them yields true.
                    if (classId == w_2.a.a()) {
                        found.element = true
                    }

                    // Null is returned for every annotation, matched or not.
                    return null
                }

                override fun a() {}
            },
            null,
        )

        return found.element
    }
}
