/*
 * Formats the message with String.format and throws it as IllegalArgumentException.
 */
package binding;

public class Require {
    public static void illegalArgument(String message, Object... args) {
        throw new IllegalArgumentException(String.format(message, args));
    }
}
