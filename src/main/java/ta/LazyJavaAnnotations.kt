/*
 * Presents an owner's annotations as an Annotations view that converts them through annotationMap
 * only when they are looked up or iterated.
 */
package ta

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.name.FqName

class LazyJavaAnnotations(private val c: g_2, private val annotationOwner: xa.d_2, private val fromJava: Boolean = false) : Annotations {
    private val annotationMap = c.a().u().d<xa.a_2, AnnotationDescriptor> { annotation -> sa.c_2.a.e(annotation, c, fromJava) }

    /**
     * The fallback lookup runs whenever the chain yields null, either from a missing owner match
     * or from a null conversion.
     */
    override fun findAnnotation(fqName: FqName): AnnotationDescriptor? = annotationOwner.h(fqName)?.let(annotationMap::invoke) ?: sa.c_2.a.a(fqName, annotationOwner, c)

    /**
     * Empty only when the owner has no annotations and l() returns false.
     */
    override fun isEmpty() = annotationOwner.getAnnotations().isEmpty() && !annotationOwner.l()

    override fun iterator(): Iterator<AnnotationDescriptor> = yb.l_2.p(yb.l_2.z(yb.l_2.w(annotationOwner.getAnnotations().asSequence(), annotationMap), sa.c_2.a.a(ha.i_2.a_2.y, annotationOwner, c))).iterator()
}
