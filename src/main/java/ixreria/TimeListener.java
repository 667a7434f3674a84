package ixreria;

/**
 * Continuum time change listener.
 */
public interface TimeListener
{

    /**
     * Update for new time.
     * @param t new time
     */
    public void timeChanged(double t);
}
