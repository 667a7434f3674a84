package graphManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * The GraphLink class draws a link (line) from two different given GraphNode objects
 */
public class GraphLink {
    private Color color;     // set the color of the line
    private GraphNode aNode; // starting node
    private GraphNode bNode; // ending node
    
    /**
     * Constructor method.
     * @param nodeA starting point
     * @param nodeB ending point
     */
    public GraphLink(GraphNode nodeA, GraphNode nodeB) {
        aNode = nodeA;
        bNode = nodeB;
        color = Color.DARK_GRAY;
    }
    
    public void paint(Graphics2D g2, double width, double height) {
        g2.setStroke(new BasicStroke( 4f));
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(color);

        // Node positions are fractions of the panel size, so they are scaled to pixels and
        // truncated; x 0.5 on an 800 px wide panel gives 400.
        g2.drawLine((int) (aNode.getX() * width), (int) (aNode.getY() * height), (int) (bNode.getX() * width), (int) (bNode.getY() * height));
    }
    
    public GraphNode getANode() {
        return aNode;
    }
    
    public GraphNode getBNode() {
        return bNode;
    }
    
    /**
     * Two links are equal only if they join the same node instances in the same order, so A to B
     * does not equal B to A.
     */
    @Override
    public boolean equals(Object link) {
        if (getClass().isInstance(link))
            if (this.aNode == ((GraphLink) link).aNode)
                if (this.bNode == ((GraphLink) link).bNode)
                    return true;
        
        return false;
    }    

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(aNode) + System.identityHashCode(bNode);
    }
}
