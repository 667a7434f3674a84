package elroRen;

import java.util.Map;

/**
 * The values of a max-sum message, one per state of the receiving or sending variable.
 */
public class MarginalValues {

	private Map<VariableState, Double> values;

	public MarginalValues(Map<VariableState, Double> values) {
		this.values = values;
	}

	public Map<VariableState, Double> getValues() {
		return values;
	}

	/**
	 * A state with no value counts 0.
	 */
	public double getValue(VariableState state) {
		Double value = values.get(state);
		return value == null ? 0 : value;
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
