/*
 * An Element that matched, the kind that ByteHexFormatter's non-hex mode lets through.
 */
package matching;

import elements.Element;

public interface MatchedElement extends Element {
}
