/*
 * Stand-in for the Spotlight overlay library's listener (com.takusemba.spotlight 2.x); see Spotlight.
 */
package com.takusemba.spotlight;

public interface OnSpotlightListener {
    void onStarted();

    void onEnded();
}
