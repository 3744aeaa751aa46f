/*
 * Stand-in for the Spotlight overlay library's ripple effect (com.takusemba.spotlight 2.x).
 */
package com.takusemba.spotlight.effet;

public class RippleEffect implements Effect {
    public RippleEffect(float offset, float radius, int color) {
    }
}
