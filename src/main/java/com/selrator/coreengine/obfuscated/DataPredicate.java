/*
 * A single-method yes/no test applied to one location sample.
 */
package com.selrator.coreengine.obfuscated;

public interface DataPredicate {
    boolean test(LocationSample2 locationSample2);
}
