/*
 * Stand-in for the Spotlight overlay library's shape type (com.takusemba.spotlight 2.x).
 */
package com.takusemba.spotlight.shape;

public interface Shape {
}
