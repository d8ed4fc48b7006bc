/*
 * Maps a visibility text or flag to one of three states and to the matching View visibility
 * constant.
 */
package com.quaridor.ccmd.core.tools;

import android.view.View;

/**
 * A component's visibility from page JSON: "VISIBLE", "HIDDEN" (keeps its space) or "COLLAPSED"
 * (takes no space), in any case. Unknown text counts as visible.
 */
public class Visibility {

    public enum VisibilityType {
        VISIBLE,
        HIDDEN,
        COLLAPSED
    }

    private final VisibilityType type;

    /**
     * Every enum name is compared ignoring case. A null or unknown value matches none of them, so
     * it stays VISIBLE.
     */
    public Visibility(String value) {
        VisibilityType parsed = VisibilityType.VISIBLE;
        for (VisibilityType t : VisibilityType.values()) {
            if (t.name().equalsIgnoreCase(value)) {
                parsed = t;
            }
        }
        this.type = parsed;
    }

    /**
     * false maps to HIDDEN, not COLLAPSED, so the view still takes its space.
     */
    public Visibility(boolean visible) {
        this.type = visible ? VisibilityType.VISIBLE : VisibilityType.HIDDEN;
    }

    public VisibilityType getType() {
        return type;
    }

    public boolean isVisible() {
        return type == VisibilityType.VISIBLE;
    }

    /** The matching View visibility (VISIBLE, INVISIBLE or GONE). */
    public int getViewVisibility() {
        switch (type) {
            case HIDDEN:
                return View.INVISIBLE;
            case COLLAPSED:
                return View.GONE;
            default:
                return View.VISIBLE;
        }
    }

    @Override
    public String toString() {
        // Returns the upper-case enum name, such as "HIDDEN", whatever case the text was parsed
        // from.
        return type.name();
    }
}
