/*
 * A Swing panel that holds lists of graph nodes and links, paints them scaled to the panel size,
 * and lets the user drag a node with the mouse. Node positions are fractions of the panel width
 * and height, so mouse positions are divided by the panel size before hit-testing or moving a
 * node. A press selects a node, dragging moves it, and release clamps it inside the panel and
 * deselects it.
 */
package graphManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

import simulation.Simulation;

/**
 * The GraphViewer class draws the actual graph
 */
public class GraphViewer extends JPanel implements MouseMotionListener, MouseListener {
    /**
     * Node being dragged; set in mousePressed, cleared on release or by clear(), and drawn with a
     * black outline while set.
     */
    private GraphNode selectedNode;
    
    public ArrayList<GraphNode> nodes;
    public ArrayList<GraphLink> links;
    /**
     * Public and not set by the constructor; while it is null, paint prints a warning and still
     * draws.
     */
    public GraphViewerStateListener simListener;
    
    public GraphViewer() {
        super();
        
        nodes = new ArrayList<>();
        links = new ArrayList<>();
        
        addMouseListener(this);
        addMouseMotionListener(this);
        setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
    }
    
    /**
     * Reset/clear graphviewer
     */
    public void clear() {
        selectedNode = null;
        nodes.clear();
        links.clear();
    }
    
    /**
     * Fills nodes array with a new GraphNode element
     * @param node
     */
    public void addNode(GraphNode node) {
        nodes.add(node);
    }
    
    /**
     * Fills links array with a new GraphLink element
     * @param link
     */
    public void addLink(GraphLink link) {
        links.add(link);
    }

    public boolean removeLink(GraphNode gnodea, GraphNode gnodeb) {
        // GraphLink.equals compares both endpoints by identity and in order, so this removes a
        // link stored as (gnodea, gnodeb) but not one stored as (gnodeb, gnodea).
        GraphLink link = new GraphLink(gnodea, gnodeb);
        return links.remove(link);
    }

    public boolean removeLink(GraphLink link) {
        return links.remove(link);
    }

    public void removeAllLinks() {
        links.clear();
    }
    
    @Override
    public void paint(Graphics g) {
        // The listener runs before drawing on every repaint, including each repaint triggered
        // while dragging.
        if(simListener !=null)
            simListener.graphViewerStateChanged();
        else
            System.out.println("Attention sim listener not set!!!!!");

        super.paint(g);
        
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        g2.setFont(new Font("Arial", Font.BOLD, 16));
        g2.setColor(Color.black);

        double width = getWidth();
        double height = getHeight();
        
        // Integer division, so a conflict count of 7 is shown as 3.
        g2.drawString("Conflicts : "+Simulation.conflicts/2, 30, 30);
        g2.drawString("Cycles : "+Simulation.cycles, 30, 50);
        g2.drawString("Messages : "+Simulation.messages, 30, 70);

        // For drawing GraphLinks/Edges
        Iterator<GraphLink> linkIterator = links.iterator();
        // Links are drawn before nodes so the filled node circles cover the line ends.
        while (linkIterator.hasNext()) {
            GraphLink link = linkIterator.next();
            link.paint(g2, width, height);
        }
        
        // For drawing GraphNodes
        Iterator<GraphNode> nodeIterator = nodes.iterator();
        while (nodeIterator.hasNext()) {
            GraphNode node = nodeIterator.next();
            node.paint(g2, width, height, (node == selectedNode));
        }
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {
    }
    
    @Override
    public void mousePressed(MouseEvent e) {
        double x = e.getX() / (double) getWidth();
        double y = e.getY() / (double) getHeight();
        
        Iterator<GraphNode> nodeIterator = nodes.iterator();
        while (nodeIterator.hasNext()) {
            GraphNode aNode = nodeIterator.next();
            
            // Hit box is 0.02 of the panel size on each side; with a node at (0.5, 0.5), a press
            // at x = 0.515 selects it and one at 0.53 does not. The first matching node in list
            // order wins.
            if ( aNode.getX() - 0.02 < x & aNode.getX() + 0.02 > x & aNode.getY() - 0.02 < y & aNode.getY() + 0.02 > y) {
                selectedNode = aNode;
                setCursor(new Cursor(Cursor.MOVE_CURSOR));
                
                repaint();
                break;
            }
        }
    }
    
    @Override
    public void mouseReleased(MouseEvent e) {
        if (selectedNode!=null) {
            // Clamps the dropped node into [0.02, 0.98]; a node dragged to x = 1.1 ends at 0.98.
            selectedNode.setX(Math.max(0.02, Math.min( 0.98, selectedNode.getX() )));
            selectedNode.setY(Math.max(0.02, Math.min( 0.98, selectedNode.getY() )));
            
            selectedNode = null;
            setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
            repaint();
        }
    }
    
    @Override
    public void mouseEntered(MouseEvent e) {
    }
    
    @Override
    public void mouseExited(MouseEvent e) {
    }
    
    @Override
    public void mouseDragged(MouseEvent e) {
        // Not clamped here, so while dragging a node can sit outside 0 to 1 until release.
        double x = e.getX() / (double) getWidth();
        double y = e.getY() / (double) getHeight();
        
        if (selectedNode!=null) {
            selectedNode.setX(x);
            selectedNode.setY(y);
        }
        // Repaints even when no node is selected.
        repaint();
    }
    
    @Override
    public void mouseMoved(MouseEvent e) {
    }
}
