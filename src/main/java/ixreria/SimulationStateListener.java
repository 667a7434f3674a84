package ixreria;

/**
 * Simulation state update interface.
 */
public interface SimulationStateListener {
    
    /**
     * Update with new simulation state.
     * @param state new state
     */
    public void simulationStateChanged(SimulationState state);
}
