package ixreria;

/**
 * Data series listener. Listeners receive only the series index, not the changed data.
 */
public interface DataSeriesListener {

    /**
     * Called when the data series changes.
     * 
     * @param series the series. 
     */
    public void dataSeriesChanged(int series);

}
