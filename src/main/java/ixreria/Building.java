/*
 * Extends Node with a building's entrances, a list of [x, y] apexes, one Sensor, a temperature
 * array and four double grids (estimate, closest, upper, lower), all stored by reference and read
 * or replaced through plain accessors.
 */
package ixreria;

import java.util.ArrayList;

public class Building extends Node  {

	private ArrayList<Node> entrances = new ArrayList<Node>();	
	private ArrayList<long[]> apexes = new ArrayList<long[]>();	

	private int[] temperatures;	

	public Sensor getSensor() {
		return sensor;
	}

	public void setSensor(Sensor sensor) {
		this.sensor = sensor;
	}

	private Sensor sensor;

	public ArrayList<Node> getEntrances() {
		return entrances;
	}
	
	/**
	 * Keeps the caller's array itself, so later writes by the caller are seen through
	 * getTemperatures.
	 */
	public void setTemperatures(int[] temperature){
		temperatures=temperature;
	}
	public int[] getTemperatures(){
		return temperatures;
	}
	public void addEntrance(Node node) {
		entrances.add(node);
	}
	
	/**
	 * Each apex becomes a fresh two-element array, index 0 holding x and index 1 holding y.
	 */
	public void addApex(long x, long y){
		long[] apex = new long[2];
		apex[0]=x;
		apex[1]=y;
		this.apexes.add(apex);
	}

	public ArrayList<long[]> getApexes() {
		return apexes;
	}
	
	/**
	 * Returns the first entrance added; with none added, ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	public Node getEntrance(){
		return entrances.get(0);
	}
	
	protected double[][] estimate;
	
	protected double[][] closest;
	
	protected double[][] upper;
	
	protected double[][] lower;
	

	public double[][] getEstimate() {
		return estimate;
	}

	public void setEstimate(double[][] estimate) {
		this.estimate = estimate;
	}

	public double[][] getClosest() {
		return closest;
	}

	public void setClosest(double[][] closest) {
		this.closest = closest;
	}

	public double[][] getUpper() {
		return upper;
	}

	public void setUpper(double[][] upper) {
		this.upper = upper;
	}

	public double[][] getLower() {
		return lower;
	}

	public void setLower(double[][] lower) {
		this.lower = lower;
	}

}
