package elroRen;

public class PreferenceInternalFunction extends InternalFunction {

	/**
	 * The function to encapsulate
	 */
	InternalFunction function;

	/**
	 * Minimal value of the function
	 */
	private double minValue;

	/**
	 * Maximum value of the function
	 */
	private double maxValue;

	/**
	 * Normalisation range of the function
	 */
	protected double range;

	/**
	 * Initialises the object the minimum and maximum of the function to encapsulate
	 *
	 * @param function The function to normalise
	 * @param minValue Minimum value of the function
	 * @param maxValue Maximum value of the function
	 */
	public PreferenceInternalFunction(InternalFunction function, double minValue, double maxValue) {
		super(function.getName());
		this.function = function;
		this.minValue = minValue;
		this.maxValue = maxValue;
		// With the shorter constructors range is 1.0; a maxValue equal to minValue makes range
		// zero and the division infinite or NaN.
		this.range = maxValue - minValue;
	}

	/**
	 * Initialises the object the maximum of the function to encapsulate as one.
	 *
	 * @param function The function to normalise
	 */
	public PreferenceInternalFunction(InternalFunction function) {
		this(function, 1.0);
	}

	/**
	 * Initialises the object specifying only the maximum of the function to encapsulate
	 *
	 * @param function The function to normalise
	 * @param maxValue Maximum value of the function
	 */
	public PreferenceInternalFunction(InternalFunction function, double maxValue) {
		this(function, 0.0, maxValue);
	}

	@Override
	public double evaluate(VariableJointState state) {
		double value = function.evaluate(state);
        value -= minValue;
        value /= this.range;
        // Example with minValue 0 and range 1: an original 0.5 becomes 100.5.
        value += 100.0;
        /*Small state-dependent perturbation to break ties*/
        double perturbation = 1.0 + state.hashCode()/2.147483647E12;
        value = value*perturbation;
		return value;
	}

}
