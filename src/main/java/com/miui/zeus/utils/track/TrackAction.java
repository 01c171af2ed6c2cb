package com.miui.zeus.utils.track;

/**
 * The actions TrackUtils reports, by name.
 */
public enum TrackAction {
    /**
     * Reported by name, so renaming a constant changes what gets reported.
     */
    VIEW, CLICK
}
