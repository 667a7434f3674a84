package Viewer;

import java.awt.BasicStroke;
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

/**
 * The panel that contains the visualisation. All information needed is 
 * updated on the repaints. Responsible for moving the nodes.
 */
@SuppressWarnings("serial")
public class SensorViewer extends JPanel implements MouseMotionListener, MouseListener 
{
	/** The node currently being dragged */
	private SensorNode selectedNode;	
	/** The scale factor used to render the view */
	private double scale = 1.0f;
	/** The sensor nodes to be rendered */
	public ArrayList<SensorNode> nodes = new ArrayList<SensorNode>();
	
	/** Listener notified whenever the view is repainted */
	public SensorViewerStateListener simListener;
	
	/**
	 * Creates new form SensorViewer
	 */
	public SensorViewer() 
	{
		addMouseListener(this);
		addMouseMotionListener(this);
	    this.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
    }
	
	public void setScale(double s) {
		this.scale = s;
	}
	
	public double getScale() {
		return this.scale;
	}
	
	public void clear() {
		// Selection is dropped together with the nodes, so a drag in progress cannot move a
		// removed node.
		selectedNode = null;
		this.nodes.clear();
	}
	
	public void addNode(SensorNode node) {		
		nodes.add(node);
	}
	
	/**
	 * Renders the current state of the nodes.
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) 
	{
		// let the simulation know the state has changed, the simulation should
		// get the most recently updates nodes.
		if (simListener!=null) {
			// Runs before anything is drawn on every repaint, including each one triggered by
			// dragging, so the listener can update the nodes first.
			simListener.sensorViewerStateChanged();
		} else {
			System.out.println("Attention sim listener not set!!!!!");
		}
		// Clears the background; nodes drawn earlier would be painted over.
		super.paint(g);
		
		Graphics2D g2 = (Graphics2D) g;
		// paint anti-aliased
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setFont(new Font("Arial", Font.BOLD, 16));
		g2.setColor(Color.black);
		
		double width = this.getWidth();
		double height = this.getHeight();
		
		Iterator i = this.nodes.iterator();
		while (i.hasNext()) {
			SensorNode node = (SensorNode) i.next();
			node.paint(g2,width,height,scale,false);
		}
	}
	
	/**
	 * Matches the sensor id, not the list position. Returns null when no node has that id.
	 */
	public SensorNode getSensorByIndex(int index) {
		Iterator i = nodes.iterator();
		while (i.hasNext()) {
			SensorNode res = (SensorNode)i.next();
			if (index == res.getTarget().getId())
				return res;
		}
		return null;
	}
	
	public void mouseClicked(MouseEvent e) 
	{
	}
	
	
	/**
	 * Responds to a node being selected. 
	 * 
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) 
	{
		// Mouse position as a fraction of the panel, 0 to 1 on each axis.
		double x = ((double)e.getX())/((double)this.getWidth());
		double y = ((double)e.getY())/((double)this.getHeight());
		
		Iterator i = nodes.iterator();
		while (i.hasNext()) 
		{
			SensorNode aNode = (SensorNode) i.next();
			// Hit box is 0.02 either side of the node; on an 800 pixel wide panel that is 16
			// pixels. The first match in list order wins.
			if (((aNode.getX() - 0.02) < x) & ((aNode.getX()+0.02) > x) &
				((aNode.getY() - 0.02) < y) & ((aNode.getY()+0.02) > y)) 
			{
				selectedNode = aNode;
				this.setCursor(new Cursor(Cursor.MOVE_CURSOR));
				this.repaint();
				break;
			}  
		}
		
	}
	
	public void drawPoint(double x,double y,boolean hit) {		
		double width = this.getWidth();
		double height = this.getHeight();
		int size = (int) Math.min(1,Math.max((0.025*width),(0.025*height)));
		// Drawn straight onto the component outside paint, so the next repaint erases the point.
		Graphics2D g = (Graphics2D)this.getGraphics();
		g.setColor(Color.black);
		if (hit) {
			g.setColor(Color.red);
		} 
		
		g.setStroke(new BasicStroke(2f));
		g.fillOval((int) ((x/scale)*width) - (size / 2),
				   (int) ((y/scale)*height) - (size / 2),
				   size,
				   size);
		g.dispose();
	}
	
	/**
	 * Drops the selected node, keeping it inside the visible area.
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) 
	{
		if (selectedNode != null) {
			// Clamps the drop into [0.02, 0.98]. For example, a node released at x = 1.2 ends at
			// 0.98, just inside the edge.
			selectedNode.setX(Math.max(0.02, Math.min(0.98,selectedNode.getX())));
			selectedNode.setY(Math.max(0.02, Math.min(0.98,selectedNode.getY())));
			selectedNode = null;
			this.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
			this.repaint();
		} 
	}
	
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	
	/**
	 * Respond to a node being dragged.
	 * 
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	public void mouseDragged(MouseEvent e) 
	{
		// No clamping while dragging, so coordinates may leave 0 to 1 until the mouse is released.
		double x = ((double)e.getX())/((double)this.getWidth());
		double y = ((double)e.getY())/((double)this.getHeight());
	
		if (selectedNode != null) {
			selectedNode.setX(x);
			selectedNode.setY(y);
		}
		
		
		// Repaints even when nothing is selected, which also notifies the listener.
		this.repaint();
	}
	
	public void mouseMoved(MouseEvent e) {}
	
}
