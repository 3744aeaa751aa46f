/*
 * Empty abstract class; it declares no fields or methods.
 */
package app.cache;

public abstract class FileCacheBase {

}
