/*
 * A public mutable field that lets a method hand back a second result.
 */
package com.quaridor.ccmd.data.tools;

/**
 * Carries the delimiter that ContentStringUtils.findFirstOf matched back to the tokenizer.
 */
public class MatchHolder {
    public String match;
}
