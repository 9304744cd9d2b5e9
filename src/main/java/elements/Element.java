/*
 * An element that ByteHexFormatter's non-hex mode receives and filters.
 */
package elements;

public interface Element {
}
