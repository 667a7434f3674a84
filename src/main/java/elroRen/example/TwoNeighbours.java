package elroRen.example;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elroRen.ElroRenImpl;
import elroRen.ExternalFunction;
import elroRen.ExternalVariable;
import elroRen.InternalFunction;
import elroRen.InternalVariable;
import elroRen.MaxSumMessage;
import elroRen.VariableDomain;
import elroRen.VariableDomainImpl;
import elroRen.VariableJointState;
import elroRen.VariableState;

/**
 * Example of the library's use: two neighbours, agents A and B, must pick different colours. A
 * would rather be red and B green. Each agent's controller holds its own colour variable and a
 * function over both colours; the other agent's colour and function are reached through an
 * ExternalVariable and an ExternalFunction. The caller passes the messages between the two
 * controllers until both stop, then prints the colours chosen: A RED, B GREEN.
 */
public class TwoNeighbours {

	public enum Colour implements VariableState {
		RED, GREEN, BLUE
	}

	/**
	 * 1 when the two colours differ, plus 0.5 when the owner's colour is the one it prefers.
	 */
	public static class Neighbourliness extends InternalFunction {

		private String own, other;
		private Colour preferred;

		public Neighbourliness(String name, String own, String other, Colour preferred) {
			super(name);
			this.own = own;
			this.other = other;
			this.preferred = preferred;
		}

		@Override
		public double evaluate(VariableJointState state) {
			VariableState mine = null, theirs = null;
			for (elroRen.Variable variable : state.getVariables()) {
				if (variable.getName().equals(own)) {
					mine = state.get(variable);
				} else if (variable.getName().equals(other)) {
					theirs = state.get(variable);
				}
			}
			return (mine != theirs ? 1 : 0) + (mine == preferred ? 0.5 : 0);
		}
	}

	public static VariableDomain<Colour> colours() {
		VariableDomain<Colour> domain = new VariableDomainImpl<Colour>();
		for (Colour colour : Colour.values()) {
			domain.add(colour);
		}
		return domain;
	}

	/**
	 * The controller of one agent: its colour variable and its function over both colours.
	 */
	public static ElroRenImpl agent(String name, String neighbour, Colour preferred) {
		ElroRenImpl controller = new ElroRenImpl(name);
		InternalVariable colour = new InternalVariable("colour" + name, colours());
		InternalFunction function = new Neighbourliness("f" + name, "colour" + name, "colour" + neighbour, preferred);
		function.addVariableDependency(colour);
		function.addVariableDependency(new ExternalVariable("colour" + neighbour, colours(), neighbour));
		colour.addFunctionDependency(function);
		colour.addFunctionDependency(new ExternalFunction("f" + neighbour, neighbour));
		controller.addInternalVariable(colour);
		controller.addInternalFunction(function);
		return controller;
	}

	public static void main(String[] args) {
		ElroRenImpl a = agent("A", "B", Colour.RED);
		ElroRenImpl b = agent("B", "A", Colour.GREEN);
		while (!a.stoppingCriterionIsMet() || !b.stoppingCriterionIsMet()) {
			List<MaxSumMessage> forB = new ArrayList<MaxSumMessage>(a.calculateNewOutgoingMessages());
			Collection<MaxSumMessage> forA = new ArrayList<MaxSumMessage>(b.calculateNewOutgoingMessages());
			b.handleIncomingMessages(forB);
			a.handleIncomingMessages(forA);
		}
		System.out.println("A: " + a.getCurrentState());
		System.out.println("B: " + b.getCurrentState());
	}
}
