package graphManager;

import MaxSum.SensorNode;

/**
 * SensorNode listener
 */
public interface SensorNodeStateListener {

    /**
     * Triggered when the sensor changes
     * @param sensorNode
     */
    public void sensorNodeStateChanged(SensorNode sensorNode);
    
}
