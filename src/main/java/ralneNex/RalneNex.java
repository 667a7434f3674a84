/*
 * Declares an empty public class with no fields or methods.
 */
package ralneNex;

public class RalneNex {
}
