package Viewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import belmeTia.Sensor;

/**
 * A representation of the Sensor to be used by the viewer. Should not
 * be considered as part of the core algorithm. The class knows how to render
 * itself and is associated with a state which determines the colour.
 * The nodes position can be moved.
 */

public class SensorNode 
{
	/** The colours used for the possible node states */
	private Color[] colours = { Color.RED,Color.BLUE,Color.YELLOW,Color.GREEN,Color.CYAN, 
								Color.DARK_GRAY, Color.GRAY,Color.MAGENTA,Color.LIGHT_GRAY,Color.BLACK};
	private Color colour = Color.RED;
	/** The target represented by the node. */
	private Sensor target;
	
	public SensorNode(Sensor target) {
		colour = Color.RED;
		this.target = target;
	}
	
	public void setState(int state) 
	{
		// state must be 0 to 9, since it indexes the ten colours; anything else throws
		// ArrayIndexOutOfBoundsException.
		this.colour = this.colours[state];
	}
	
	
	public Sensor getTarget() 
	{
		return this.target;
	}
	
	/**
	 * Get the colour of this node
	 * @return	The nodes colour
	 */
	public Color getColour() 
	{
		return this.colour;
	}
	
		
	public void paint(Graphics g,double width,double height,double scale,boolean t) 
	{
		// Marker is at least 15 pixels, growing with the larger side of the panel. For example, an
		// 800x600 panel gives 0.025*800 = 20 pixels.
		int size = (int) Math.max(15.0,Math.max((0.025*width),(0.025*height)));
		// draw the range
		double rangeW = (target.getRange()*width)/scale;
		// Range is in the same units as the sensor coordinates, so dividing by scale maps it to
		// the panel. For example, range 0.1 with width 800 and scale 1 gives an 80 pixel radius.
		double rangeH = (target.getRange()*height)/scale;
		g.setColor(Color.black);
		((Graphics2D) g).setStroke(new BasicStroke(2f));
		// The oval's corner is the centre minus the radius, so the circle is centred on the
		// sensor.
		g.drawOval((int) ((target.getX()/scale)*width)-((int)rangeW),
				   (int) ((target.getY()/scale)*height)-((int)rangeH),
				   (int) (2*rangeW),(int) (2*rangeH));
		// paint the node
		g.setColor(this.getColour());
		g.fillOval((int) ((target.getX()/scale)*width) - (size / 2),
				   (int) ((target.getY()/scale)*height) - (size / 2),
				   size,
				   size);
		
	}
	
	public double getX() 
	{
		return target.getX();
	}
	
	public double getY() 
	{
		return target.getY();
	}
			
	public void setX(double x) 
	{
		// Writes through to the sensor, so dragging a node moves the sensor itself.
		target.setX(x);		
	}
	
	public void setY(double y) 
	{
		target.setY(y);
	}
	
}
