/*
 * Models a sensor as a disc centred at (x, y) with radius range, plus a duty cycle. Sensor files
 * hold one sensor per line. toString writes exactly the tokens that the line constructor parses,
 * so saveSensors output can be read back by loadSensors.
 */
package belmeTia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class Sensor {
	private int id;

	private double x;

	private double y;

	private double range;
	
	private double dutyCycle;

	/**
	 * Places the sensor at the origin with zero range; dutyCycle keeps its default 0.0, whereas
	 * the four-argument constructor sets 1.0.
	 */
	public Sensor(int id) {
		this.id = id;
		this.range = 0.0;
		this.y = 0.0;
		this.x = 0.0;
	}
	
	public Sensor(int id, double x, double y, double range) {
		this(id, x, y, range, 1.0);
	}

	public Sensor(int id, double x, double y, double range, double dutyCycle) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.range = range;
		this.dutyCycle = dutyCycle;
	}

	/**
	 * Skips the leading tag token and never reads the trailing ">"; a short line throws
	 * NoSuchElementException, and a non-numeric field throws NumberFormatException.
	 */
	public Sensor(String line) {
		StringTokenizer st = new StringTokenizer(line);
		String curr = st.nextToken();

		curr = st.nextToken(); // id
		this.id = Integer.parseInt(curr);
		curr = st.nextToken(); // <
		curr = st.nextToken(); // [
		curr = st.nextToken(); // coords x
		this.x = Double.parseDouble(curr);
		curr = st.nextToken(); // ,
		curr = st.nextToken(); // coords y
		this.y = Double.parseDouble(curr);
		curr = st.nextToken(); // ],
		curr = st.nextToken(); // range
		this.range = Double.parseDouble(curr);
		curr = st.nextToken(); // ,
		curr = st.nextToken(); // duty cycle
		this.dutyCycle = Double.parseDouble(curr);		
	}

	public int getId() {
		return id;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getRange() {
		return range;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setRange(double range) {
		this.range = range;
	}

	/**
	 * Plain Euclidean distance, e.g. from (0, 0) to (3, 4) gives 5.
	 */
	public double distTo(double x, double y) {
		return Math.sqrt((this.x - x) * (this.x - x) + (this.y - y) * (this.y - y) );
	}

	public String toString() {
		String res = "";
		res += " S " + id + " <" + " [ " + x + " , " + y + " ], " + range
				+ " , " + dutyCycle + " > ";
		return res;
	}

	/**
	 * Two discs touch or overlap when their centre distance is at most the sum of their ranges,
	 * e.g. ranges 0.2 and 0.2 with centres 0.4 apart count as neighbours.
	 */
	public boolean isNeighbour(Sensor s) {
		if (distTo(s.getX(), s.getY()) <= range + s.getRange())
			return true;
		return false;

	}

	public double getDutyCycle() {
		return dutyCycle;
	}
	
	/**
	 * Builds one sensor per line until end of file; an empty file gives an empty array, while a
	 * blank line makes parsing throw.
	 */
	public static Sensor[] loadSensors(String filename) throws IOException {
		ArrayList<Sensor> sensors = new ArrayList<Sensor>();

		// open the file
		BufferedReader in = new BufferedReader(new InputStreamReader(
				new FileInputStream(filename)));
		String line = in.readLine();
		while (line != null) {
			sensors.add(new Sensor(line));
			line = in.readLine();
		}
		in.close();

		Sensor[] res = new Sensor[sensors.size()];

		return sensors.toArray(res);

	}
	
	/**
	 * Writes each sensor of sm on its own line.
	 */
	public static void saveSensors(SensorManager sm, String fileName) throws FileNotFoundException {
		File configFile = new File(fileName);
		PrintWriter configWriter = new PrintWriter(configFile);
		for (Sensor sensor : sm.getSensors())
			configWriter.write(sensor.toString() + "\n");
		configWriter.close();
	}	
}
