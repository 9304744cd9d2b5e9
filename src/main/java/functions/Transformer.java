/*
 * A function from one value to another, as ArrayUtilsKt.joinToString applies it to each element.
 */
package functions;

public interface Transformer {
    Object transform(Object obj);
}
