/*
 * Wraps an annotation owner and the receiver in LazyJavaAnnotations.
 */
package ta

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations

fun g_2.resolveAnnotations(annotationsOwner: xa.d_2): Annotations = LazyJavaAnnotations(this, annotationsOwner)
