/*
 * A named factor-graph node with a settable domain and owning agent.
 */
package elroRen;

public interface Variable extends Node {

    public void setDomain(VariableDomain<?> domain);

    @SuppressWarnings("rawtypes")
    public VariableDomain getDomain();

    public Object getOwningAgentIdentifier();
}
