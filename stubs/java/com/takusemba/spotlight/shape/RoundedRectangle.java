/*
 * Stand-in for the Spotlight overlay library's rounded rectangle (com.takusemba.spotlight 2.x).
 */
package com.takusemba.spotlight.shape;

public class RoundedRectangle implements Shape {
    public RoundedRectangle(float height, float width, float radius, long duration) {
    }
}
