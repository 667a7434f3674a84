/*
 * Runs a Swing window that pairs a SensorViewer drawing area with a side panel of buttons and text
 * fields for driving a SensorManager. The constructor links the manager to the viewer and sets the
 * viewer's scale, and this frame handles clicks from all five buttons. Loading a saved layout or
 * distributing sensors clears the viewer and refills it with one SensorNode per sensor the manager
 * holds. The other buttons save the current layout, resample the sensor count from lambda, or
 * compute, print and normalise the overlap maps.
 */
package Runner;

import Viewer.SensorNode;
import Viewer.SensorViewer;
import Viewer.SensorViewerStateListener;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import belmeTia.Sensor;
import belmeTia.SensorManager;

public class GraphicRunner extends JFrame implements ActionListener, SensorViewerStateListener{

	private JButton newSensorNumber; 
	private JButton distributeSensors;
	private JButton computeOvlArea; 
	private JButton save;

	private JTextField lambdaText;
	private JTextField nSensorsText;
	private JTextField iterationsText;
	private JTextField distributionPolicy;

	SensorViewer sv;
	SensorManager sm;
	
	/**
	 * Save and load share this one name, so a load reads back whatever the last save wrote to it.
	 */
	private String filename = "graphicSensorDitribution.dat";
	private JButton load;
	
	public GraphicRunner(){
		
		super();
		
		sv = new SensorViewer();	
		// This frame is the viewer's listener, but its callback below does nothing.
		sv.simListener = this;	
		sm = new SensorManager(5.0);
		sm.setAreaRangeRatio(5.0);
		sm.setSensorViewer(sv);
		sm.setScheduleIntervalLength(10.0);
		
		// setting scales when created
		sv.setScale(sm.getAreaSize());		
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) { dispose(); System.exit(0); }
		});
		
		save = new JButton("save distro");
		save.setEnabled(true);
		save.addActionListener(this);	
		
		load = new JButton("load distro");
		load.setEnabled(true);
		load.addActionListener(this);

		newSensorNumber = new JButton("samplSensorNumber");
		newSensorNumber.setEnabled(true);
		newSensorNumber.addActionListener(this);
		
		distributeSensors = new JButton("distribute sensors");
		distributeSensors.setEnabled(true);
		distributeSensors.addActionListener(this);
	
		computeOvlArea = new JButton("compute ovl area");
		computeOvlArea.setEnabled(true);
		computeOvlArea.addActionListener(this);
		
		distributionPolicy = new JTextField("circle"); 
		// Fields start from the manager's current values; the iteration count is a static field
		// shared by every SensorManager.
		lambdaText = new JTextField(""+sm.getLambda());
		nSensorsText = new JTextField(""+sm.getSensorNumber());
		iterationsText = new JTextField(""+SensorManager.areaSampleIterations);
		
		JPanel buttonPanel = new JPanel();
		// Eighteen components fill this 24-row grid, so six cells stay empty and each control gets
		// a fixed 1/24 of the panel height.
		buttonPanel.setLayout(new GridLayout(24, 1));
		buttonPanel.setBorder(new EtchedBorder());
		buttonPanel.add(newSensorNumber);
		buttonPanel.add(distributeSensors);
		buttonPanel.add(computeOvlArea);		
		buttonPanel.add(save);
		buttonPanel.add(load);
		buttonPanel.add(new JSeparator());
		buttonPanel.add(new JLabel("   "));
		buttonPanel.add(new JLabel("Lambda: "));
		buttonPanel.add(lambdaText);
		buttonPanel.add(new JLabel("   "));
		buttonPanel.add(new JLabel("Number of Sensors: "));
		buttonPanel.add(nSensorsText);
		buttonPanel.add(new JLabel("   "));
		buttonPanel.add(new JLabel("Iterations: "));
		buttonPanel.add(iterationsText);
		buttonPanel.add(new JLabel("   "));
		buttonPanel.add(new JLabel("Distribution Policy: "));
		buttonPanel.add(distributionPolicy);
		buttonPanel.setBorder(new EtchedBorder());

		JPanel holder = new JPanel();
		holder.setLayout(new BorderLayout());
		holder.add("Center", sv);
		
		// main panel 
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("East", buttonPanel);
		getContentPane().add("Center", holder);
	}
	
	public static void main(String[] args){
		
		GraphicRunner gr = new GraphicRunner();
		gr.setSize(1024,768);
		gr.setTitle("Sense/Sleep Cycle");
		gr.setResizable(true);
		gr.setVisible(true);
		
	}
	
	@Override
	public void sensorViewerStateChanged(){
		// do nothing
	}
	
	@Override
	public void actionPerformed(ActionEvent e){
		
		if(e.getSource()==save){
			try {
				Sensor.saveSensors(sm, filename);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		
		// If the load throws IOException, the trace is printed and the viewer is refilled from the
		// sensors the manager already held.
		if(e.getSource()==load){
			sv.clear();
			try {
				sm.setSensors(Sensor.loadSensors(filename));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// add a viewer node for each of the sensors
			Sensor[] sensors = sm.getSensors();

			for(int i = 0; i<sensors.length; i++){
				SensorNode node = new SensorNode(sensors[i]);
				sv.addNode(node);
			}
		
			// redraw
			sv.repaint();
		}		
		
		if(e.getSource()==newSensorNumber){
			try{
				// A bad number is caught below before setLambda runs, so the manager is left as it
				// was. On success, both fields are rewritten from the manager so they show the
				// values it actually keeps.
				double lambda = Double.parseDouble(lambdaText.getText());
				sm.setLambda(lambda);
				sm.initialiseSensors();
				lambdaText.setText(""+sm.getLambda());
				nSensorsText.setText(""+sm.getSensorNumber());
			}catch(Exception exception){
				System.out.println("Number exception" +exception);
			}	
		}

		if(e.getSource()==distributeSensors){
			sv.clear();
			// The overlap ratio is set to 0.5 before any layout, whichever policy is chosen.
			sm.setOverlappingRatio(0.5);
			// Policy text is compared ignoring case; anything other than "chain" or "circle" falls
			// through to the general distribution.
			if(distributionPolicy.getText().equalsIgnoreCase("chain"))
				sm.distributeChain();
			else if (distributionPolicy.getText().equalsIgnoreCase("circle"))
				sm.distributeCircle();
			else{
				sm.setAreaRangeRatio(5.0);
				sm.distributeSensors();
			}
			Sensor[] sensors = sm.getSensors();

			for(int i = 0; i<sensors.length; i++){
				SensorNode node = new SensorNode(sensors[i]);
				sv.addNode(node);
			}
			
			// redraw
			sv.repaint();		
		}

		if(e.getSource()==computeOvlArea){
			// Non-integer text throws NumberFormatException here, before the static count or any
			// map is changed.
			int iterations = Integer.parseInt(iterationsText.getText());
			SensorManager.areaSampleIterations = iterations;			
			iterationsText.setText(""+SensorManager.areaSampleIterations);
		
			sm.initialiseOvlSensorsMap();
			// The areas map is printed before and after normalising, so both versions show up on
			// standard output.
			System.out.println(sm.getovlSensorsMap());
			System.out.println(sm.getovlAreasMap());
			
			// normalise areas
			sm.normaliseOvlAreasMap();
		
			System.out.println(sm.getovlAreasMap());
		}
	}
}
