package ixreria;

/**
 * Current simulation state.
 */
public enum SimulationState {
    //Simulation setup/reset
    NewMap, Reset,
    //Policy propagation
    Learning, ComputingMaxSum,
    //Testing
    Evaluating;
}
