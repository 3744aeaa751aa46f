/*
 * Declares a lookup that returns a NamedService for a given name string.
 */
package app.factory;

public interface ByNameFactory {
    NamedService findByName(final String name);
}
