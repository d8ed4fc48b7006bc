package metadata

import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinJvmBinaryClass
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.FqName

import kotlin.reflect.jvm.internal.impl.load.java.JvmAbi
import kotlin.reflect.jvm.internal.impl.load.java.JvmAnnotationNames

/**
 * Holds the class ids of a fixed set of JVM annotations and checks classes for one marker annotation.
 */
object RepeatableAnnotationFilter {

    /**
     * Each name becomes a top-level class id, and collecting into a set drops duplicates.
     */
    val annotationClassIds: Set<ClassId> = listOf<FqName>(
        JvmAnnotationNames.METADATA_FQ_NAME,
        JvmAnnotationNames.JETBRAINS_NOT_NULL_ANNOTATION,
        JvmAnnotationNames.JETBRAINS_NULLABLE_ANNOTATION,
        JvmAnnotationNames.TARGET_ANNOTATION,
        JvmAnnotationNames.RETENTION_ANNOTATION,
        JvmAnnotationNames.DOCUMENTED_ANNOTATION,
    ).mapTo(mutableSetOf(), ClassId::topLevel)

    val repeatableClassId: ClassId = ClassId.topLevel(JvmAnnotationNames.REPEATABLE_ANNOTATION)

    /**
     * Visits the annotations of the given class and returns true if one of them has the
     * class id given by [JvmAbi.REPEATABLE_ANNOTATION_CONTAINER_META_ANNOTATION].
     */
    fun hasRepeatableAnnotation(klass: KotlinJvmBinaryClass): Boolean {
        // A BooleanRef lets the anonymous visitor set a flag that this method reads once the visit
        // is done.
        val found = Ref.BooleanRef()

        klass.loadClassAnnotations(
            object : KotlinJvmBinaryClass.AnnotationVisitor {
                override fun visitAnnotation(classId: ClassId, source: SourceElement): KotlinJvmBinaryClass.AnnotationArgumentVisitor? {
                    // Every annotation is visited; the flag is only ever set, never cleared, so a
                    // match on any one of them yields true.
                    if (classId == JvmAbi.INSTANCE.getREPEATABLE_ANNOTATION_CONTAINER_META_ANNOTATION()) {
                        found.element = true
                    }

                    // Null is returned for every annotation, matched or not.
                    return null
                }

                override fun visitEnd() {}
            },
            null,
        )

        return found.element
    }
}
