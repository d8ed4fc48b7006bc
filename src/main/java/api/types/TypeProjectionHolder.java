package api.types;

import kotlin.reflect.jvm.internal.impl.types.a1_2;
import kotlin.reflect.jvm.internal.impl.types.c1_2;

/**
 * Adds one accessor on top of both parent interfaces.
 */
public interface TypeProjectionHolder extends a1_2, qb.b_2 {
    c1_2 getProjection();
}
