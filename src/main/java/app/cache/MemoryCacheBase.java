/*
 * Empty abstract class with no members or behaviour of its own.
 */
package app.cache;

public abstract class MemoryCacheBase {

}
