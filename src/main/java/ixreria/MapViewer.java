/*
 * Draws a Map into a component: setScaleAndOffset fits the map's bounding box to the current size,
 * recalculateBuildingPositions turns each building's apexes into screen polygons, and
 * drawBufferedImage paints sand, roads and buildings into an image that paint copies to the
 * screen. Every map coordinate passes through x and y, which subtract the offsets, divide by scale
 * and flip the vertical axis. The selection and highlight setters only flag the change, and the
 * next paint rebuilds the buffer.
 */
package ixreria;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Swing view that draws roads and buildings into an off-screen buffer and copies it on paint. The
 * buffer is rebuilt only when the view moved, zoomed or resized, or the selection or highlight
 * changed (these set moved).
 */
public class MapViewer extends JComponent{

	protected Map map;
	/**
	 * Screen polygon for each building, refilled on every recalculation so it matches the scale
	 * and offsets in force at that time. The fill and outline methods read from it.
	 */
	protected HashMap<Building,Polygon> shapeBuildingMap;
	protected int mouseDownX, mouseDownY;
	protected boolean dragging;
	protected Cursor grabCursor, grabbingCursor;
	
	/**
	 * Scale is map units per pixel. The offsets are the map coordinates shown at the bottom-left
	 * corner of the component.
	 */
	protected double xOffset, yOffset, scale;
	
	/**
	 * Size used for the last fit. paint compares the current size with it to detect a resize.
	 */
	protected int width, height;
	protected double zoom=1;
	
	protected boolean zoomed,moved;
	
	protected Building selectedBuilding;
	protected Building highlightedBuilding;

	protected Image bufferImage;
	protected Graphics bufferGraphics;
	
	protected Image sandImage;
	
	public MapViewer(Map m){
		
		this.map=m;
		
		
		shapeBuildingMap = new HashMap<Building,Polygon>();
		
		Toolkit tk = Toolkit.getDefaultToolkit();
		sandImage = null;	
		// Looks on the class path first. If the image is not found there, Toolkit reads the same
		// path as a file relative to the working directory.
		URL sandURL = getClass().getClassLoader().getResource("data/icons/sandtexture.jpg");
		if(sandURL==null)
			sandImage = tk.createImage("data/icons/sandtexture.jpg");
		else
			sandImage = new ImageIcon(sandURL).getImage();
		
		
		Image grabImage = null;
	    URL grabImageURL = getClass().getClassLoader().getResource("data/icons/grab.gif");
	    if(grabImageURL==null)
	    	grabImage = tk.createImage("data/icons/grab.gif");
	    else
	    	grabImage = (new ImageIcon(grabImageURL)).getImage();
		
	    Image grabbingImage = null;
	    URL grabbingImageURL = getClass().getClassLoader().getResource("data/icons/grabbing.gif");
	    if(grabbingImageURL==null)
	    	grabbingImage = tk.createImage("data/icons/grabbing.gif");
	    else
	    	grabbingImage = (new ImageIcon(grabbingImageURL)).getImage();
	    
		
		// The point (8,8) inside the cursor image is the spot that counts as the click position.
		grabCursor = tk.createCustomCursor(grabImage, new Point(8,8), "grab");
		grabbingCursor = tk.createCustomCursor(grabbingImage, new Point(8,8), "grabbing");
	}
	
	
	/****************
			Selection
	 ****************/
	
	
	public void setSelectedBuilding(Building building){
		selectedBuilding=building;
		// moved doubles as a dirty flag, so the next paint redraws the outlines in their new
		// colours.
		moved=true;
	
		repaint();
	}
	
	public void setHighlightedBuilding(Building building){
		
		highlightedBuilding=building;
		moved=true;
		
		repaint();
	}
	
	
	public void setScaleAndOffset() {
		width=getWidth();
		height=getHeight();
		// The 0.95 leaves a 5% margin. For example, a map 1000 wide and 500 tall in a 100x100 view
		// gives xScale ≈ 10.53 and yScale ≈ 5.26. The larger value wins, so the wider axis fits
		// and the other has spare room.
		double xScale=(map.getMaxX()-map.getMinX())/(0.95 * width);
		double yScale=(map.getMaxY()-map.getMinY())/(0.95 * height);
		// Choose the biggest scale value in order that the whole map
		// is drawable
		scale = Math.max(xScale,yScale); 
		
		//Calculate offsets
		xOffset = (map.getMinX() + map.getMaxX()) / 2.0 - scale * width / 2.0;
		// These offsets put the map's centre at pixel (width/2, height/2), since (centre -
		// offset)/scale = width/2.
		yOffset = (map.getMinY() + map.getMaxY()) / 2.0 - scale * height / 2.0;

		recalculateBuildingPositions();
		
	}
	
	
	/**
	 * Uses the current scale and offsets, so it must run after they change. setScaleAndOffset and
	 * each buffer rebuild call it.
	 */
	public void recalculateBuildingPositions()
	{
		for(Building b:map.getBuildings())
			shapeBuildingMap.put(b, shape(b));
	}
	
	
	

	/****************
		Paint
	 ****************/ 

	public void update(Graphics g)
	{
		paint(g);
	}
	
	
	public void paint(Graphics graphics)
	{		
		
		super.paint(graphics);
		
		
		boolean resized = false;
		// Refits the map to the new size before the buffer is rebuilt below.
		if(getWidth()!=width || getHeight()!=height)
		{
			setScaleAndOffset();
			resized = true;
		}
	
		// Also covers the first paint, when no buffer exists yet. The flags are cleared before
		// drawing, and polygons are recomputed so they follow the current scale.
		if(moved || zoomed || resized || bufferImage == null || bufferGraphics == null)
		{
			moved=false;
			zoomed=false;
			resized = false;
			recalculateBuildingPositions();
			drawBufferedImage();
		}
		if(bufferImage != null)
			graphics.drawImage(bufferImage, 0, 0, this);
		
	}
	
	
	public void drawBufferedImage(){
		
		// Releases the old graphics and image before replacing them with ones at the current size.
		if(bufferGraphics!=null)
		{
			bufferGraphics.dispose();
			bufferGraphics = null;
			
		}
		if(bufferImage!=null)
		{
			bufferImage.flush();
			bufferImage = null;
		}
		System.gc();
		
		bufferImage = createImage(getWidth(),getHeight());
		
		bufferGraphics = bufferImage.getGraphics();
		// Draws the sand at four fixed origins 800 by 600 pixels apart. How much area it covers
		// depends on the texture's size. With a null observer, a texture that is still loading may
		// be skipped on this pass.
		bufferGraphics.drawImage(sandImage, 0,0, null);
		bufferGraphics.drawImage(sandImage, 800,0, null);
		bufferGraphics.drawImage(sandImage, 0,600, null);
		bufferGraphics.drawImage(sandImage, 800,600, null);
		
		// Roads go first, so building fills and outlines are drawn over them.
		for(Road road : map.getRoads())
			paintRoad(bufferGraphics,road);
			
			
		for(Building building : map.getBuildings())
		{
			colorBuilding(bufferGraphics,building);
			
			// Objects are compared by identity. If a building is both selected and highlighted, it
			// is drawn green.
			if(building==selectedBuilding)
				paintBuilding(bufferGraphics,building,Color.green);
			
			else if(building==highlightedBuilding)
				paintBuilding(bufferGraphics,building,Color.yellow);
				
			else
				paintBuilding(bufferGraphics,building,Color.black);
			
		
		}
		
	}
	
	
	public int x(long x)
	{
		return (int)Math.round((x - xOffset)/scale);
	}
	
	public int y(long y)
	{
		// Subtracting from height flips the axis, so y = yOffset maps to the bottom row and larger
		// map y appears higher on screen.
		return height-(int)Math.round((y - yOffset)/scale);
	}
	
	
	protected Polygon shape(Building building){  
		
        Polygon  shape = new Polygon();
 
        // apex[0] is the map x and apex[1] the map y. Vertices keep the apex order.
        for(long[] apex : building.getApexes())
        	shape.addPoint(x(apex[0]), y(apex[1]));
		
		return shape;
	}
	
	
	protected void colorBuilding(Graphics g, Building building){
		
		
		Graphics2D g2 = (Graphics2D)g; 
		
		// A null Graphics passes the cast, so this returns without drawing.
		if(g2==null)
			return;
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON); 
			
		g2.setColor(getColor(building));
		
		g2.fillPolygon(shapeBuildingMap.get(building));
			
	}
	
	
	protected Color getColor(Building building){
		
		// The same grey for every building. Because the method is protected, a subclass can
		// override it.
		return new Color(120,120,120);
	}
	 
	 
	 protected void paintBuilding(Graphics g, Building building, Color color){
		
		Graphics2D g2 = (Graphics2D)g;  
		
		if(g2==null)
			return;
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON); 
							
		g2.setColor(color);
		// This stroke stays on the shared buffer graphics until it is changed. paintRoad sets its
		// own stroke.
		g2.setStroke(new BasicStroke(2f));
		g2.drawPolygon(shapeBuildingMap.get(building)); 
			
	}
	

	
	protected void paintRoad(Graphics g, Road road){
		
		Graphics2D g2 = (Graphics2D)g;
		
		if(g2==null)
			return;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON); 
		
		// The product is truncated to int, then divided by 1500 as an integer, with a floor of 2
		// pixels. For example, with zoom 1, a road width of 6000 gives 4 pixels and 2000 gives 1,
		// which is raised to 2.
		g2.setStroke(new BasicStroke(Math.max(2,(int)(zoom*road.getWidth())/1500)));
		
		g2.setColor(Color.LIGHT_GRAY.darker());
		g2.drawLine(x(road.getTail().getX()),y(road.getTail().getY()),x(road.getHead().getX()),y(road.getHead().getY()));

		
	}
	
}
