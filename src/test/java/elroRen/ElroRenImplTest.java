/*
 * Drives ElroRenImpl agents by hand: each loop turn asks for new outgoing messages and hands them
 * to the other agent, until the stopping criteria are met. Table is a function whose values are
 * set per colour combination, and it counts its evaluations, which MaxSumPartsTest also reads.
 */
package elroRen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

import elroRen.example.TwoNeighbours;
import elroRen.example.TwoNeighbours.Colour;

/**
 * Controllers running max-sum: two agents exchanging messages, one agent alone on a chain of
 * variables, and the step count that stops them.
 */
public class ElroRenImplTest extends TestCase {

	/** A function given as a table over its variables' colours, looked up by variable name. */
	static class Table extends InternalFunction {
		/**
		 * Keyed by Arrays.toString of the colours in variable-name order, such as "[GREEN, BLUE]"
		 * for x = GREEN and y = BLUE.
		 */
		Map<String, Double> values = new HashMap<String, Double>();
		int evaluations;

		Table(String name, Variable... variables) {
			super(name);
			for (Variable variable : variables) {
				addVariableDependency(variable);
			}
		}

		/**
		 * Colours must be given in the variables' name order to match evaluate's key; it returns
		 * this so calls can chain.
		 */
		Table set(double value, Colour... colours) {
			values.put(Arrays.toString(colours), value);
			return this;
		}

		@Override
		public double evaluate(VariableJointState state) {
			evaluations++;
			ArrayList<Variable> variables = new ArrayList<Variable>(state.getVariables());
			// Sorting by name makes the key independent of the order in which the state lists its
			// variables; any combination never set evaluates to 0.
			Collections.sort(variables, (a, b) -> a.getName().compareTo(b.getName()));
			Colour[] colours = new Colour[variables.size()];
			for (int i = 0; i < colours.length; i++) {
				colours[i] = (Colour) state.get(variables.get(i));
			}
			Double value = values.get(Arrays.toString(colours));
			return value == null ? 0 : value;
		}
	}

	public void testTwoAgentsPickDifferentPreferredColours() {
		ElroRenImpl a = TwoNeighbours.agent("A", "B", Colour.RED);
		ElroRenImpl b = TwoNeighbours.agent("B", "A", Colour.GREEN);
		while (!a.stoppingCriterionIsMet() || !b.stoppingCriterionIsMet()) {
			// Both agents compute before either receives, so each turn uses only the previous
			// turn's messages; the copies keep the sent collections apart from what the receivers
			// do with them.
			Collection<MaxSumMessage> forB = new ArrayList<MaxSumMessage>(a.calculateNewOutgoingMessages());
			Collection<MaxSumMessage> forA = new ArrayList<MaxSumMessage>(b.calculateNewOutgoingMessages());
			b.handleIncomingMessages(forB);
			a.handleIncomingMessages(forA);
		}
		assertEquals(Colour.RED, a.getCurrentState().get(a.getInternalVariable("colourA")));
		assertEquals(Colour.GREEN, b.getCurrentState().get(b.getInternalVariable("colourB")));
	}

	public void testOneAgentReachesTheBestJointStateOfAChain() {
		ElroRenImpl agent = new ElroRenImpl("agent");
		InternalVariable x = new InternalVariable("x", TwoNeighbours.colours());
		InternalVariable y = new InternalVariable("y", TwoNeighbours.colours());
		InternalVariable z = new InternalVariable("z", TwoNeighbours.colours());
		// x and y want to differ, y and z to agree, and only z = BLUE pays well
		Table xy = new Table("xy", x, y);
		Table yz = new Table("yz", y, z);
		Table zOnly = new Table("zPays", z).set(3, Colour.BLUE).set(1, Colour.RED);
		for (Colour c1 : Colour.values()) {
			for (Colour c2 : Colour.values()) {
				xy.set(c1 != c2 ? 1 : 0, c1, c2);
				yz.set(c1 == c2 ? 2 : 0, c1, c2);
			}
		}
		// This is set after the loop, which would otherwise overwrite it with 1, so x = GREEN with
		// y = BLUE gives 1.5.
		xy.set(1.5, Colour.GREEN, Colour.BLUE);
		// Links are made on both sides: each variable also lists the functions that depend on it.
		x.addFunctionDependency(xy);
		y.addFunctionDependency(xy);
		y.addFunctionDependency(yz);
		z.addFunctionDependency(yz);
		z.addFunctionDependency(zOnly);
		for (InternalVariable variable : Arrays.asList(x, y, z)) {
			agent.addInternalVariable(variable);
		}
		for (InternalFunction function : Arrays.asList(xy, yz, zOnly)) {
			agent.addInternalFunction(function);
		}
		agent.setStoppingCriterion(new FixedIterationStoppingCriterion(10));

		while (!agent.stoppingCriterionIsMet()) {
			// With every variable and function internal, no message leaves the agent.
			assertTrue(agent.calculateNewOutgoingMessages().isEmpty());
		}

		// GREEN, BLUE, BLUE scores 1.5 + 2 + 3 = 6.5; every other joint state scores less, for
		// example RED, BLUE, BLUE gives 1 + 2 + 3 = 6.
		Map<Variable, VariableState> state = agent.getCurrentState();
		assertEquals(Colour.GREEN, state.get(x));
		assertEquals(Colour.BLUE, state.get(y));
		assertEquals(Colour.BLUE, state.get(z));
	}

	public void testStopsAfterTheGivenStepsAndRejectsMisaddressedMessages() {
		ElroRenImpl a = TwoNeighbours.agent("A", "B", Colour.RED);
		a.setStoppingCriterion(new FixedIterationStoppingCriterion(2));
		assertFalse(a.stoppingCriterionIsMet());
		Collection<MaxSumMessage> forB = a.calculateNewOutgoingMessages();
		assertFalse(a.stoppingCriterionIsMet());
		a.calculateNewOutgoingMessages();
		assertTrue(a.stoppingCriterionIsMet());
		assertTrue(new FixedIterationStoppingCriterion(100).isDone(100));

		try {
			a.handleIncomingMessages(forB);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
