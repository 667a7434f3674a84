package graphManager;

import MaxSum.SensorNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * The GraphNode class draws a node at random x and y coordinate and
 * the implements a move code for it. Also, allow to change the color
 * of the node given the current state of the node.
 *
 */
public class GraphNode implements SensorNodeStateListener {
    /**
     * Indexed by state, so only states 0 to 9 have a colour; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private Color[] colours = {Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN, Color.CYAN, Color.DARK_GRAY, Color.GRAY, Color.MAGENTA, Color.LIGHT_GRAY, Color.BLACK};
    private double x;   // Center
    private double y;

    private double x0;  // Move Center
    private double y0;

    private int turningSide;

    private Color colour = Color.white;

    /**
     *  Constructor method.
     */
    public GraphNode() {
        // Start positions are fractions of the panel: x in [0, 0.75), y in [0, 0.8).
        x = (0.75 * Math.random());
        y = (0.8 * Math.random());

        // The orbit centre is offset by up to 0.2 on each axis from the start point, so it never
        // lies left of or above it.
        x0 = x + 0.2 * Math.random();
        y0 = y + 0.2 * Math.random();

        // Rotation direction is chosen once and kept for the node's lifetime.
        turningSide = (Math.random() > 0.5)? -1:1;
    }

    /**
     * Color the node depending to a given Integer.
     * @param state
     */
    public void setState(int state) {
        colour = colours[state];
    }

    /**
     * Retrieve the color assigned to the node.
     * @return color
     */
    public Color getColour() {
        return colour;
    }

    /**
     * Retrieve X coordinate
     * @return X coordinate
     */
    public double getX() {
        return x;
    }

    /**
     * Retrieve the Y coordinate
     * @return Y coordinate
     */
    public double getY() {
        return y;
    }

    /**
     * Set the X coordinate
     * @param value
     */
    public void setX(double value) {
        x = value;
    }

    /**
     * Set the Y coordinate
     * @param value
     */
    public void setY(double value) {
        y = value;
    }

    /**
     * Generate the node drawing
     * @param g graphic context
     * @param width width
     * @param dheight height
     * @param selected
     */
    public void paint(Graphics g, double width, double dheight, boolean selected) {
        // Diameter is 2.5% of the larger panel side, but never below 15 px; a 1000 by 600 panel
        // gives 25.
        int size = (int) Math.max(15, Math.max(0.025*width, 0.025*dheight) );

        // The outline is drawn before the fill, so the fill covers the inner half of the stroke.
        if (selected) {
            g.setColor( Color.black );
            ((Graphics2D) g).setStroke(new BasicStroke( 2f) );
            g.drawOval((int) (x*width) - (size/2), (int) (y*dheight) - (size/2), size, size);
        }

        g.setColor( getColour() );
        g.fillOval((int) (x*width) - (size/2), (int) (y*dheight) - (size/2), size, size);
    }

    @Override
    public void sensorNodeStateChanged(SensorNode sensorNode) {
        colour = colours[sensorNode.getCurrentState()];
    }
    
    /**
     * Check if GraphNode gn is close enough to create a link
     * @param gn
     * @param distanceThreshold the maximum distance allowed to create a new link
     * @return True if gn is closer to the max distance, False otherwise
     */
    public boolean closeEnough(GraphNode gn, double distanceThreshold) {
        // Strict comparison: a node exactly at the threshold distance does not qualify.
        if (this.distanceTo(gn) < distanceThreshold)
            return true;
        return false;
    }
    
    /**
     * Tells the distance between two nodes
     * @param gn
     * @return the distance of gn to this node
     */
    public double distanceTo(GraphNode gn) {
        // Measured in normalised units, so on a non-square panel it does not match the on-screen
        // pixel distance.
        return Math.sqrt( (x -  gn.x)*(x -  gn.x) + (y -  gn.y)*(y -  gn.y));
    }
    
    /**
     * Move GraphNode to a random point that meets the
     * max turning distance
     * @param turningAmount
     */
    public void move(double turningAmount) {
        // Radius and angle are taken from the orbit centre, so a drag that moves x and y changes
        // the radius of later moves.
        double ro = Math.sqrt( (x -  x0)*(x -  x0) + (y -  y0)*(y -  y0));
        double theta = Math.atan2(y - y0, x - x0);

        // Advances by a random amount in [0, turningAmount) in the node's fixed direction. The
        // remainder keeps theta within one turn of zero, which cos and sin accept.
        theta = (theta + turningSide*turningAmount*Math.random())%(2*Math.PI);
        x = x0 + ro*Math.cos(theta);
        y = y0 + ro*Math.sin(theta);
    }
}
