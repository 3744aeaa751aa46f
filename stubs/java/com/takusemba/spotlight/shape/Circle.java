/*
 * Stand-in for the Spotlight overlay library's circle shape (com.takusemba.spotlight 2.x).
 */
package com.takusemba.spotlight.shape;

public class Circle implements Shape {
    public Circle(float radius) {
    }
}
