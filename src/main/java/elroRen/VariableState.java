package elroRen;

/**
 * Possible actions / values that can take a variable
 */
public interface VariableState {
}
