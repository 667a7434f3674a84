package graphManager;

/**
 * Graph viewer state listener
 */
public interface GraphViewerStateListener {

    /**
     * Triggered when a change is identified within the graph
     */
    public void graphViewerStateChanged();

}
