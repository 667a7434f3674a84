package elroRen;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A MaxSumMessage represents a communication between a variable and a function
 * and contains the function as values in all the possible joint states of the
 * variables that the list contains and values corresponding to the function for
 * each of these states.
 *
 * @param <S>
 * @param <R>
 */
public abstract class MaxSumMessage<S extends Node, R extends Node> {

    /**
     * Agent that should receive this message.
     */
    private Object receivingAgentIdentifier;
    /**
     * The function to be strored
     */
    protected MarginalValues function;
    /**
     * Who sent the message?
     */
    private S sender;
    /**
     * Who should receive the message
     */
    private R receiver;

    public MaxSumMessage(S sender, R receiver, MarginalValues function) {
        this.sender = sender;
        this.receiver = receiver;
        this.function = function;
    }

    /**
     *
     * @return Sender of the message
     */
    public S getSender() {
        return sender;
    }

    /**
     *
     * @return Receiver of the message
     */
    public R getReceiver() {
        return receiver;
    }

    /**
     * Hashcode built with the hashcode of the sender and receiver of the
     * message
     */
    @Override
    public int hashCode() {
        // Only sender and receiver make up the hash, not the values, so a newer message between
        // the same pair matches an older one.
        return new HashCodeBuilder().append(sender).append(receiver).toHashCode();
    }

    /**
     * Checks if two messages are equal
     */
    @Override
    public boolean equals(Object other) {
        // Equality follows the sender-receiver pair, as the hash code does.
        if (other instanceof MaxSumMessage) {
            MaxSumMessage<?, ?> message = (MaxSumMessage<?, ?>) other;
            return sender.equals(message.sender) && receiver.equals(message.receiver);
        }
        return false;
    }

    /**
     *
     * @return The values of the function in all the possible joined states of
     * the variables specified in the scope.
     */
    public MarginalValues getFunction() {
        return function;
    }

    @Override
    public String toString() {
        String returnString = "";
        returnString += "Sender: " + sender;
        returnString += ". Receiver: " + receiver + ". Values: ";
        returnString += function;
        return returnString;
    }

    /**
     *
     * @return external agents with which this message must be
     * exchanged.
     */
    public Object getReceivingAgentIdentifier() {
        // Gives the owning agent of an external receiver; for any other receiver the result is
        // null, and handleIncomingMessages then rejects the message.
        if (receiver instanceof ExternalFunction) {
            return ((ExternalFunction) receiver).getOwningAgentIdentifier();
        }

        if (receiver instanceof ExternalVariable) {
            return ((ExternalVariable) receiver).getOwningAgentIdentifier();
        }
        return null;
    }
}
