/*
 * Builds two Swing panels, one with New, Reset and Coordinate buttons, a speed slider and a
 * progress bar, one with radio buttons choosing a data series, and runs a background loop that
 * advances simulated time and drives the model. The constructor builds both panels, then starts
 * the loop thread. Each loop pass, holding the model's monitor, adds a slider-scaled step to time,
 * updates the model at most once per MODEL_UPDATE_INTERVAL, feeds learning, redraws the progress
 * bar for the current state and notifies time listeners. Button clicks reinitialise or reset the
 * model under the same monitor and broadcast state changes, while Coordinate runs model.coordinate
 * on a separate thread.
 */
package ixreria;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;

/**
 * A GUI-based simulation controller. This is both a GUI and a Runnable that updates the simulation's state.
 */
public class ControlPanel implements ActionListener, Runnable {

	/**
	 * Passed, with COORD_TIME_HORIZON, as the two arguments of model.coordinate in
	 * CoordinationRunner.
	 */
	private static final int NEIGHBOUR_NUMBER = 3;
	private static final int COORD_TIME_HORIZON = 300;
	private static final double UPDATE_TIME_INTERVAL = 0.01;
	
	private ArrayList<TimeListener> timeListeners;
	private ArrayList<DataSeriesListener> dataSeriesListeners;
	private ArrayList<SimulationStateListener> coordinationListeners;
	
	/**
	 * Starts in Learning, so from the first step the loop calls learnEvents and shows learning
	 * progress.
	 */
	private SimulationState currentSimulationState = SimulationState.Learning;
	
	protected JButton resetButton;
	protected JButton coordinateButton;
	protected JButton newMapButton;
	protected JProgressBar progressBar;
	protected JRadioButton noneButton;
	protected JRadioButton continuousButton;
	protected JRadioButton randomButton;
	protected JRadioButton decentralisedButton;
	protected JRadioButton synchronisedButton;
	protected JSlider slider;
	protected JPanel controlPanel;
	protected JPanel dataSeriesButtonPanel;
	protected Model model;
	
	protected double time = 0;
	protected Thread thread;
	/**
	 * While false the loop only sleeps; New clears it around model.initialise.
	 */
	protected boolean running = true;
	/**
	 * Minimum simulated time between model updates; with the slider at 50 each step adds 0.0045,
	 * so an update fires every second step (0.009 > 0.005).
	 */
	protected double MODEL_UPDATE_INTERVAL = 0.005;
	protected double last_update = 0; // when was the model last updated
	
	
	public ControlPanel(Model model) {
		this.model = model;
		
		timeListeners = new ArrayList<TimeListener>();
		dataSeriesListeners = new ArrayList<DataSeriesListener>();
		coordinationListeners = new ArrayList<SimulationStateListener>();
		
		controlPanel = getControlPanel();
		dataSeriesButtonPanel = getDataSeriesPanel();
		// The thread starts only after both panels exist, because run reads slider, progressBar
		// and coordinateButton.
		thread = new Thread(this);
		//make sure thread does not absorb too much resource
		thread.setPriority(Thread.NORM_PRIORITY - 1);
		thread.start();
	}
	
	/**
	 * @return Build the data series radio button panel
	 */
	public JPanel getDataSeriesPanel(){
		// Returns the cached panel on later calls, so the buttons and their listeners are created
		// once.
		if (dataSeriesButtonPanel != null)
			return dataSeriesButtonPanel;
		
		// Create an Options section for the radio buttons
		ButtonGroup group = new ButtonGroup();
		
		noneButton = new JRadioButton("None");
		noneButton.addActionListener(this);
		noneButton.setEnabled(true);
		noneButton.setSelected(true);
		noneButton.setFocusable(false);
		group.add(noneButton);
		
		continuousButton = new JRadioButton("Continuously Powered Sensors");
		continuousButton.addActionListener(this);
		continuousButton.setEnabled(true);
		continuousButton.setSelected(false);
		continuousButton.setFocusable(false);
		group.add(continuousButton);
		
		synchronisedButton = new JRadioButton("Synchronised Sensors");
		synchronisedButton.addActionListener(this);
		synchronisedButton.setEnabled(true);
		// ButtonGroup.add deselects a selected button when the group already has a selection, so
		// None, added first, stays the chosen one.
		synchronisedButton.setSelected(true);
		synchronisedButton.setFocusable(false);
		group.add(synchronisedButton);
		
		randomButton = new JRadioButton("Random Sensors");
		randomButton.addActionListener(this);
		randomButton.setEnabled(true);
		randomButton.setSelected(true);
		randomButton.setFocusable(false);
		group.add(randomButton);
		
		decentralisedButton = new JRadioButton("Coordinated Sensors");
		decentralisedButton.addActionListener(this);
		decentralisedButton.setEnabled(true);
		decentralisedButton.setSelected(false);
		decentralisedButton.setFocusable(false);
		group.add(decentralisedButton);
		
		dataSeriesButtonPanel = new JPanel();
		dataSeriesButtonPanel.setBorder(new TitledBorder("Algorithms"));
		// Five rows in display order; the series number each button sends is set in
		// actionPerformed, not by this order.
		dataSeriesButtonPanel.setLayout(new GridLayout(5, 1));
		dataSeriesButtonPanel.add(noneButton);
		dataSeriesButtonPanel.add(continuousButton);
		dataSeriesButtonPanel.add(decentralisedButton);
		dataSeriesButtonPanel.add(randomButton);
		dataSeriesButtonPanel.add(synchronisedButton);
	
		return dataSeriesButtonPanel;
	}
	
	/**
	 * @return Build the control panel.
	 */
	public JPanel getControlPanel(){
		if (controlPanel != null)
			return controlPanel;
		
		newMapButton = new JButton("New");
		newMapButton.addActionListener(this);
		newMapButton.setEnabled(true);
		newMapButton.setFocusable(false);

		resetButton = new JButton("Reset");
		resetButton.addActionListener(this);
		resetButton.setEnabled(true);
		resetButton.setFocusable(false);
		
		coordinateButton = new JButton("Coordinate");
		coordinateButton.addActionListener(this);
		// Stays disabled until the loop sees learningComplete reach 1.
		coordinateButton.setEnabled(false);
		coordinateButton.setFocusable(false);
		
		JPanel playButtonPanel = new JPanel();
		playButtonPanel.setLayout(new GridLayout(1, 3));
		playButtonPanel.add(newMapButton);
		playButtonPanel.add(resetButton);
		playButtonPanel.add(coordinateButton);
		
		// Its 0 to 100 value scales each time step in run from 0.001 to 0.008.
		slider = new JSlider(0, 100);
		slider.setFocusable(false);
		slider.setPreferredSize(new Dimension(200, 20));
		slider.setEnabled(true);
		slider.setValue(50);
	
		progressBar = new JProgressBar(0, 99);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		progressBar.setString("Calibrating...");
				
		controlPanel = new JPanel();
		controlPanel.setBorder(new TitledBorder("Control Panel"));

		controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.X_AXIS));
		controlPanel.add(playButtonPanel);
		controlPanel.add(Box.createHorizontalStrut(10));
		controlPanel.add(slider);
		controlPanel.add(Box.createHorizontalStrut(10));
		controlPanel.add(progressBar);
		
		return controlPanel;
	}
	
	@Override
	public void run() {
		while (true) {
			double delta;

			// Each step holds the model's lock, so New and Reset wait for it to end.
			if (running) synchronized (model) {
				// Slider 0 gives 0.001 and 100 gives 0.008; at 50 the step is 0.001 * (1 + 3.5) =
				// 0.0045.
				delta = 0.001 * (1 + 7 * slider.getValue() / 100.0);
				time += delta;
				
				if (time - last_update > MODEL_UPDATE_INTERVAL) {
					// Update the model
					model.update(time);
					model.evaluateEvents(time);
					// Measured from this update, so updates stay more than MODEL_UPDATE_INTERVAL
					// apart whatever the slider does.
					last_update = time;
					
					// Learning is fed only on update steps, after the model has been updated and
					// its events evaluated for this time.
					if (currentSimulationState == SimulationState.Learning)
						model.learnEvents(time, Sensor.MAX_SUM);
				}
				
				if (currentSimulationState == SimulationState.Learning) {
					// A fraction where 1 or more means finished; 0.374 shows as 37 on the bar.
					double complete = model.learningComplete();
					
					// Re-enabled on every pass once complete; New and Reset disable it and return
					// to Learning, so it reappears when learning completes again.
					if (complete >= 1) {
						progressBar.setEnabled(false);
						progressBar.setString("Learning Complete");
						coordinateButton.setEnabled(true);
					} else {
						progressBar.setEnabled(true);
						progressBar.setString("Learning...");
						progressBar.setValue((int) Math.round(100 * complete));
					}
				} else if (currentSimulationState == SimulationState.ComputingMaxSum) {
					progressBar.setEnabled(true);
					progressBar.setString("Negotiating...");
					double complete = model.coordinateComplete();
					progressBar.setValue((int) Math.round(100 * complete));					
				} else {
					progressBar.setEnabled(false);
					progressBar.setString("Negotiation Complete");
					progressBar.setValue(100);
				}
				
				// Listeners run on this loop thread while the model's monitor is held.
				notifyTimeListeners(time);
			}
				
			try {
				// Sleeps 20 ms outside the synchronized block, so button handlers waiting on the
				// model's monitor can take it between steps.
				Thread.sleep(20);
			} catch (Exception e) {
				
			}

		}
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		
		if (src == newMapButton) {
			coordinateButton.setEnabled(false);
			resetButton.setEnabled(false);
			newMapButton.setEnabled(false);

			// Pauses stepping; the synchronized block then waits for any step in progress to end
			// before reinitialising.
			running = false;
			synchronized (model) {
				model.initialise();
			}

			running = true;
			
			
			// Listeners see NewMap, Reset and Learning in that order, the last two matching what
			// Reset sends.
			currentSimulationState = SimulationState.NewMap;
			notifySimulationStateListener(currentSimulationState);
			currentSimulationState = SimulationState.Reset;
			notifySimulationStateListener(currentSimulationState);
			currentSimulationState = SimulationState.Learning;
			notifySimulationStateListener(currentSimulationState);

			coordinateButton.setEnabled(false);
			resetButton.setEnabled(true);
			newMapButton.setEnabled(true);
			
		} else if (src == resetButton) {
			coordinateButton.setEnabled(false);
			resetButton.setEnabled(false);
			newMapButton.setEnabled(false);
			// Waits only for the current step to release the model; unlike New, stepping is not
			// paused, so the loop continues right after the reset.
			synchronized (model) {
				model.reset();
			}
			
			currentSimulationState = SimulationState.Reset;
			notifySimulationStateListener(currentSimulationState);
			currentSimulationState = SimulationState.Learning;
			notifySimulationStateListener(currentSimulationState);

			coordinateButton.setEnabled(false);
			resetButton.setEnabled(true);
			newMapButton.setEnabled(true);

		} else if (src == coordinateButton) {
			coordinateButton.setEnabled(false);
			resetButton.setEnabled(false);
			newMapButton.setEnabled(false);

			// Coordination runs on its own thread so this handler returns at once; the buttons
			// stay disabled until the runner re-enables New and Reset.
			Thread thread = new Thread(new CoordinationRunner());
			//make sure thread does not absorb too much resource
			thread.setPriority(thread.getPriority()-1);	
			thread.start();

		} else if (src == noneButton) {
			// None sends -1; the other buttons send fixed series indices 0 to 3.
			notifyDataSeriesListeners(-1);
		} else if (src == continuousButton) {
			notifyDataSeriesListeners(0);
		} else if (src == synchronisedButton) {
			notifyDataSeriesListeners(1);
		} else if (src == randomButton) {		
			notifyDataSeriesListeners(2);
		} else if (src == decentralisedButton) {
			notifyDataSeriesListeners(3);
		}
	}
	
	/**
	 * Looks the path up on the class path first and, if absent, hands it to ImageIcon as a file
	 * name.
	 */
	private JButton makeButton(String path) {
		URL url = getClass().getClassLoader().getResource(path);
		if (url == null) {
			return new JButton(new ImageIcon(path));
		}
		return new JButton(new ImageIcon(url));
	}

	/**
	 * Builds a text button wired to this panel's actionPerformed, unfocusable like the other
	 * buttons.
	 */
	private JButton makeButton(String title, Font font) {
		JButton out = new JButton(title);
		out.setFocusable(false);
		out.addActionListener(this);
		out.setFont(font);
		return out;
	}
	
	/**
	 * Add a listener for a new time-step
	 * @param timeListener
	 */
	public void addTimeListener(TimeListener timeListener){
		timeListeners.add(timeListener);
	}
	
	public void addDataSeriesListener(DataSeriesListener dataSeriesListener){
		dataSeriesListeners.add(dataSeriesListener);
	}
	
	public void addSimulationStateListener(SimulationStateListener coordinationListener){
		coordinationListeners.add(coordinationListener);
	}
	
	/**
	 * Called from the loop thread, in the order listeners were added.
	 */
	private void notifyTimeListeners(double time){
		for(TimeListener timeStepListener : timeListeners){
			timeStepListener.timeChanged(time);
		}
	}
	
	private void notifyDataSeriesListeners(int dataSeries){
		for(DataSeriesListener dataSeriesListener : dataSeriesListeners){
			dataSeriesListener.dataSeriesChanged(dataSeries);
		}		
	}
	
	/**
	 * Called from the event-handling code and from CoordinationRunner's thread, each time the
	 * state changes.
	 */
	public void notifySimulationStateListener(SimulationState state) {
		for (SimulationStateListener coordinationListener : coordinationListeners) {
			coordinationListener.simulationStateChanged(state);
		}
	}
	
	/**
	 * Switching to ComputingMaxSum makes the loop show coordinateComplete as progress; Evaluating
	 * follows once model.coordinate returns.
	 */
	private class CoordinationRunner implements Runnable {
		@Override
		public void run() {
			progressBar.setValue(0);
			progressBar.setString("Coordinating...");
			
			currentSimulationState = SimulationState.ComputingMaxSum;
			notifySimulationStateListener(currentSimulationState);
			
			// Not wrapped in synchronized (model), so the loop keeps stepping and reading
			// coordinateComplete while this runs.
			model.coordinate(NEIGHBOUR_NUMBER, COORD_TIME_HORIZON);
			
			currentSimulationState = SimulationState.Evaluating;
			notifySimulationStateListener(currentSimulationState);

			// Coordinate is left disabled; only after New or Reset returns to Learning and
			// learning completes does the loop enable it again.
			resetButton.setEnabled(true);
			newMapButton.setEnabled(true);
		}
	}
}
