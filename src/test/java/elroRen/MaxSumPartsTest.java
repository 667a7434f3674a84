/*
 * Builds small functions from ElroRenImplTest.Table over an internal variable x and an external
 * variable y owned by agent "other". It checks the maximisers' results and evaluation counts,
 * message routing and the preference scaling against hand-worked values.
 */
package elroRen;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import junit.framework.TestCase;

import elroRen.ElroRenImplTest.Table;
import elroRen.example.TwoNeighbours;
import elroRen.example.TwoNeighbours.Colour;

/**
 * The parts one max-sum iteration rests on: the marginal maximisation of a function, and the
 * PostOffice that queues messages for internal nodes and collects those for other agents.
 */
public class MaxSumPartsTest extends TestCase {

	/**
	 * These are fresh for each test method, since JUnit 3 makes a new instance for each.
	 */
	private InternalVariable x = new InternalVariable("x", TwoNeighbours.colours());
	private ExternalVariable y = new ExternalVariable("y", TwoNeighbours.colours(), "other");

	private static MarginalValues values(double red, double green, double blue) {
		Map<VariableState, Double> values = new HashMap<VariableState, Double>();
		values.put(Colour.RED, red);
		values.put(Colour.GREEN, green);
		values.put(Colour.BLUE, blue);
		return new MarginalValues(values);
	}

	public void testMarginalMaximisationAddsMessagesAndMaximisesOverOtherVariables() {
		// Keys run x then y by name, so f is 4 at x = RED, y = GREEN, 1 when both are BLUE, and 0
		// elsewhere; the message from y weighs RED 0, GREEN -2 and BLUE 2.
		Table f = new Table("f", x, y).set(4, Colour.RED, Colour.GREEN).set(1, Colour.BLUE, Colour.BLUE);
		Set<Variable> variables = new HashSet<Variable>(f.getVariableDependencies());
		Map<Variable, MarginalValues> messages = new HashMap<Variable, MarginalValues>();
		messages.put(y, values(0, -2, 2));

		OptimisedDiscreteMarginalMaximisation optimised = new OptimisedDiscreteMarginalMaximisation();
		DiscreteMarginalMaximisation plain = new DiscreteMarginalMaximisation();
		// Both maximisers must give the same marginal for x.
		for (MarginalMaximisation maximiser : new MarginalMaximisation[] { optimised, plain }) {
			maximiser.setFunction(f);
			maximiser.setVariables(variables);
			MarginalValues toX = maximiser.calculateMarginalMaxFunction(messages, x);
			// RED: max(0, 4 - 2, 0 + 2) = 2; GREEN: 0 + 2; BLUE: 1 + 2
			assertEquals(2.0, toX.getValue(Colour.RED));
			assertEquals(2.0, toX.getValue(Colour.GREEN));
			assertEquals(3.0, toX.getValue(Colour.BLUE));
		}

		// Repeating with the same function and an equal variable set needs no evaluation of f,
		// while a set holding only y evaluates f three times, once per colour of y.
		f.evaluations = 0;
		optimised.setFunction(f);
		optimised.setVariables(new HashSet<Variable>(variables));
		optimised.calculateMarginalMaxFunction(messages, y);
		assertEquals(0, f.evaluations);
		optimised.setVariables(new HashSet<Variable>(java.util.Arrays.asList(y)));
		optimised.calculateMarginalMaxFunction(messages, y);
		assertEquals(3, f.evaluations);
	}

	public void testMaximisationOverOneStateDomainsKeepsTheirOnlyJointState() {
		VariableDomain<Colour> red = new VariableDomainImpl<Colour>();
		red.add(Colour.RED);
		InternalVariable only = new InternalVariable("only", red);
		Table f = new Table("f", only).set(7, Colour.RED);
		DiscreteMarginalMaximisation maximiser = new DiscreteMarginalMaximisation();
		maximiser.setFunction(f);
		maximiser.setVariables(new HashSet<Variable>(f.getVariableDependencies()));

		// With no incoming messages and a single state, the marginal is the function value itself.
		assertEquals(7.0, maximiser.calculateMarginalMaxFunction(new HashMap<Variable, MarginalValues>(), only).getValue(Colour.RED));
	}

	public void testPostOfficeRoutesInternalAndExternalMessages() {
		ElroRenImpl agent = new ElroRenImpl("me");
		agent.addInternalVariable(x);
		Table f = new Table("f", x, y);
		agent.addInternalFunction(f);
		PostOffice postOffice = new PostOffice(agent);
		// g belongs to agent "other", so the variable-to-function message for it is collected for
		// sending instead of being queued locally.
		ExternalFunction g = new ExternalFunction("g", "other");

		postOffice.process(java.util.Arrays.asList(new FunctionToVariableMessage(f, x, values(1, 0, 0)),
				new VariableToFunctionMessage(x, g, values(0, 1, 0))));
		// A second message from f to x replaces the first rather than joining it, so only the one
		// with BLUE 5 remains.
		postOffice.process(java.util.Arrays.asList(new FunctionToVariableMessage(f, x, values(0, 0, 5))));

		Set<FunctionToVariableMessage> forX = postOffice.getMessagesForVariable(x);
		assertEquals(1, forX.size());
		assertEquals(5.0, forX.iterator().next().getFunction().getValue(Colour.BLUE));
		assertEquals(1, postOffice.getMessagesForExternal().size());
		assertEquals("other", postOffice.getMessagesForExternal().iterator().next().getReceivingAgentIdentifier());
		// No queued message was addressed to f.
		assertTrue(postOffice.getMessagesForFunction(f).isEmpty());
	}

	public void testPreferenceFunctionNormalisesFromTheMinimum() {
		Table f = new Table("f", x).set(3, Colour.RED);
		PreferenceInternalFunction preference = new PreferenceInternalFunction(f, 2, 4);
		Map<Variable, VariableState> red = new HashMap<Variable, VariableState>();
		red.put(x, Colour.RED);
		// (3 - 2) / (4 - 2) + 100, times a tie-breaking factor within 0.1% of 1
		assertEquals(100.5, preference.evaluate(new VariableJointState(red)), 0.1);
	}
}
