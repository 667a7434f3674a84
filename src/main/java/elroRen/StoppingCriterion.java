package elroRen;

/**
 *Stopping criterion interface
 */
public interface StoppingCriterion {

    /**
     *
     * @param simStep - Simulation step
     * @return true if the criterion is met. False otherwise
     */
    public boolean isDone(int simStep);
}
