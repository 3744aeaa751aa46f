/*
 * Stand-in for the Spotlight overlay library's effect type (com.takusemba.spotlight 2.x).
 */
package com.takusemba.spotlight.effet;

public interface Effect {
}
