package Viewer;

/**
 * A simple listener used to get a call once the viewers state has changed.
 * Can be used to synchronize views with the viewing panel.
 * 
 */
public interface SensorViewerStateListener {
	/**
	 * Called at the start of each viewer paint, before any node is drawn.
	 */
	public void sensorViewerStateChanged();
}
