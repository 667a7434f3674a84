package ixreria;

/**
 * A point of the city map read from node.bin. Nodes are compared by identity.
 */
public class Node {

	private int ID;
	private long x;
	private long y;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public long getX() {
		return x;
	}

	public void setX(long x) {
		this.x = x;
	}

	public long getY() {
		return y;
	}

	public void setY(long y) {
		this.y = y;
	}
}
