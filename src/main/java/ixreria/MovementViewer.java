/*
 * Draws a simulation over the map: moving targets, pre-rendered sensor coverage, animated
 * communication lines between sensors, and the sensors with numeric labels. The time, data-series
 * and simulation-state listeners update the fields that paint reads. The time and data-series
 * listeners request a repaint only when the last paint began more than a few milliseconds earlier.
 * Coverage is pre-rendered into one image per algorithm and timeslot, and paint picks one from the
 * current data series and the fractional part of the time. Communication lines are built on the
 * first paint that needs them and share one packet position that bounces between 0 and 1.
 */
package ixreria;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import belmeTia.OverlappingArea;

public class MovementViewer extends MapViewer implements TimeListener, DataSeriesListener, SimulationStateListener {

    // Length of packet in communications visualisation as a ratio of the entire length
    private static double PACKET_LENGTH = 0.2;
    protected static Color COMMUNICATION_BACKGROUND_COLOUR = Color.yellow;
    protected static Color COMMUNICATION_PACKET_COLOUR = Color.orange;
    protected static BasicStroke WIDE_STROKE = new BasicStroke(4);
    protected static BasicStroke BASIC_STROKE = new BasicStroke(1);

    
    protected Model model;
    protected Path path;
    protected double time = 0;
    protected int SENSOR_DIAMETER = 10;
    protected int TARGET_DIAMETER = 10;
    protected long repaintTime = System.currentTimeMillis();
    /**
     * A value of -1 means no data series has been chosen, and paint then draws no coverage image.
     */
    protected int dataSeries = -1;
    /**
     * Indexed [algorithm][timeslot]. Each image has the component's width and height at the time
     * it was built.
     */
    protected Image sensorAreaImages[][];

    // Whether or not to draw the communications state
    private boolean drawCommunication = false;
    // Communication lines for visualisation
    private ArrayList<CommunicationLine> communicationLines;
    // The current position of packet on communication line. [0,1] where 0 is start.
    private double message_packet_position = 0;
    // Direction of packet.  1 or -1.
    private double message_packet_direction = 1;
    // Last time the packet position was updated
    private long message_packet_update_time = 0;

    public MovementViewer(Map map, Model model) {
        super(map);
        this.model = model;
        communicationLines = new ArrayList<CommunicationLine>();
    } // MovementViewer()

    /**
    * Called to prebuild all sensor area images so they are ready every time the screen needs to be repainted.
    */
    protected void buildSensorAreaImages() {
        // For every algorithm and every timeslot
        sensorAreaImages = new Image[model.NUMBER_OF_ALGORITHMS][model.NUMBER_OF_TIMESLOTS];
        // Each image holds every sensor marker. For each sensor whose state is on for algorithm i
        // at the slot's centre time, it also holds a one-third-opaque red disc of the sensor's
        // range. Paint can then show coverage with a single drawImage call.
        for (int i = 0; i < model.NUMBER_OF_ALGORITHMS; i++) {
            for (int j = 0; j < model.NUMBER_OF_TIMESLOTS; j++) {

                // The slot's centre time is (j + 0.5) / NUMBER_OF_TIMESLOTS; with 4 slots, slot 0
                // is sampled at 0.125 and slot 3 at 0.875.
                sensorAreaImages[i][j] = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics2D graphics = (Graphics2D) sensorAreaImages[i][j].getGraphics();

                // Show on for centre of time period
                double time = (2 * (double) j + 1) / 2 / (double) model.NUMBER_OF_TIMESLOTS;

                // For every sensor
                for (Sensor sensor : model.getSensors()) {
                    int x = x(sensor.getBuilding().getX());
                    int y = y(sensor.getBuilding().getY());
                    graphics.setColor(Color.red);
                    graphics.fillOval(x - SENSOR_DIAMETER / 2, y - SENSOR_DIAMETER / 2, SENSOR_DIAMETER, SENSOR_DIAMETER);
                    graphics.setColor(Color.black);
                    graphics.drawOval(x - SENSOR_DIAMETER / 2, y - SENSOR_DIAMETER / 2, SENSOR_DIAMETER, SENSOR_DIAMETER);

                    // Screen radius of the sensor range, measured along the x axis
                    int sensor_range = x(sensor.getBuilding().getX() + sensor.getRange()) - x(sensor.getBuilding().getX());

                    // If the sensor is on draw around it
                    if (sensor.getState(i, time)) {
                        graphics.setColor(Color.red);
                        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.333f));
                        graphics.fillOval(x - sensor_range, y - sensor_range, 2 * sensor_range, 2 * sensor_range);
                    }
                }
                // Disposing releases only the drawing context; the image keeps what was drawn for
                // later paints.
                graphics.dispose();
            }
        } 
    } // buildSensorAreaImages()

    @Override
    public void paint(Graphics originalGraphics) {
        // Calling super first lets the base viewer draw the map beneath the overlays that follow.
        super.paint(originalGraphics);

        // Recorded when painting starts; timeChanged and dataSeriesChanged compare against it to
        // decide whether to request another repaint.
        repaintTime = System.currentTimeMillis();

        Graphics2D g2 = (Graphics2D) originalGraphics;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The model's sensors and paths are copied into new lists, so the loops below iterate over
        // those lists rather than the model's collections.
        ArrayList<Sensor> sensors = new ArrayList<Sensor>();
        sensors.addAll(model.getSensors());
        ArrayList<Path> paths = new ArrayList<Path>();
        paths.addAll(model.listOfPaths);

        if ((model != null)&(sensors != null)) {
            // Images are built here on first paint if no state change has built them yet.
            if (sensorAreaImages == null) {
                buildSensorAreaImages();
            }
            if (paths != null) {
                // Only targets whose path is in progress at the current time are drawn, as white
                // dots with black outlines.
                for (Path path : paths) {
                    PathStatus status = path.getPathStatus(time);
                    if ((!status.isAfterEnd())&(!status.isBeforeStart())) {
                        Point point = status.getScreenPosition(this);
                        g2.setColor(Color.white);
                        g2.fillOval((int) point.getX() - TARGET_DIAMETER / 2, (int) point.getY() - TARGET_DIAMETER / 2, SENSOR_DIAMETER, SENSOR_DIAMETER);
                        g2.setColor(Color.black);
                        g2.drawOval((int) point.getX() - TARGET_DIAMETER / 2, (int) point.getY() - TARGET_DIAMETER / 2, SENSOR_DIAMETER, SENSOR_DIAMETER);
                    }
                }
            }

            // Time is treated as repeating with period 1, and its fractional part picks the
            // timeslot; with 4 timeslots, time 3.6 gives floor(0.6 × 4) = 2.
            int state = (int) Math.floor((time - Math.floor(time)) * model.NUMBER_OF_TIMESLOTS);
            // Coverage is drawn after the targets and before the sensors, so it tints targets but
            // not sensor markers.
            if (dataSeries > -1) {
                g2.drawImage(sensorAreaImages[dataSeries][state], 0, 0, null);
            }

            if (drawCommunication) {
                if (communicationLines.isEmpty()) {
                    makeCommunicationLines();
                }
                // Move message packet
                long currentTime = System.currentTimeMillis();
                message_packet_position += ((currentTime - message_packet_update_time) / 1000.0) * message_packet_direction;
                message_packet_update_time = currentTime;
                if (message_packet_position > 1) {
                    message_packet_position = 1;
                    if (message_packet_direction > 0) {
                        message_packet_direction = -1;
                    }
                } else if (message_packet_position < 0) {
                    message_packet_position = 0;
                    if (message_packet_direction < 0) {
                        message_packet_direction = 1;
                    }
                }
                // All background lines are drawn before any packet, so no line covers a packet
                // drawn earlier.
                for (CommunicationLine communicationLine : communicationLines) {
                    communicationLine.paintBackgroundLine(g2);
                }
                for (CommunicationLine communicationLine : communicationLines) {
                    communicationLine.paintMessagePacket(g2, message_packet_position);
                }
            }

            // Sensors are drawn last, so they sit on top of the coverage and the communication
            // lines; each label is offset 10 pixels right and 10 down from the sensor's point.
            for (Sensor sensor : sensors) {
                int x = x(sensor.getBuilding().getX());
                int y = y(sensor.getBuilding().getY());

                originalGraphics.setColor(Color.red);
                originalGraphics.fillOval(x - SENSOR_DIAMETER / 2, y - SENSOR_DIAMETER / 2, SENSOR_DIAMETER, SENSOR_DIAMETER);
                originalGraphics.setColor(Color.white);
                originalGraphics.drawOval(x - SENSOR_DIAMETER / 2, y - SENSOR_DIAMETER / 2, SENSOR_DIAMETER, SENSOR_DIAMETER);
                g2.setColor(Color.white);
                g2.drawString(1 + sensor.getID() + "", x + 10, y + 10);
            }

        }
    } // paint()

    @Override
    public void timeChanged(double time) {
        // The time is stored on every call, but a repaint is requested only if more than 25 ms
        // have passed since the last paint began, which limits repaint requests during rapid time
        // updates.
        this.time = time;
        if (System.currentTimeMillis() - repaintTime > 25) {
            repaint();
        }
    } // timeChanged()

    @Override
    public void dataSeriesChanged(int index) {
        // Same throttling as timeChanged, with a 10 ms threshold.
        dataSeries = index;
        if (System.currentTimeMillis() - repaintTime > 10) {
            repaint();
        }
    } // dataSeriesChanged()

    @Override
    public void simulationStateChanged(SimulationState state) {
        // NewMap clears the communication lines so they are rebuilt from the model on the next
        // paint that draws them. Reset and Evaluating rebuild every coverage image from the
        // current sensor states, and Evaluating also hides communication. ComputingMaxSum shows
        // communication, and any other state changes nothing.
        if (state == SimulationState.NewMap) {
            communicationLines.clear();
        } else if (state == SimulationState.Reset) {
            buildSensorAreaImages();
        } else if (state == SimulationState.Evaluating) {
            drawCommunication = false;
            buildSensorAreaImages();
        } else if (state == SimulationState.ComputingMaxSum) {
            drawCommunication = true;
        }
    }

    /**
     * This function creates the lines to be drawn for communications visualisation between sensors.
     */
    private void makeCommunicationLines() {
        // Restarting the clock here keeps the first update from adding a huge elapsed time; with
        // the timestamp still 0, that would be all the time since the epoch.
        message_packet_position = 0;
        message_packet_update_time = System.currentTimeMillis();
        // Each overlapping area gives a line between every pair of its sensors. Because equals
        // treats reversed endpoints as equal, A–B and B–A give a single line, and a pair that
        // shares several areas is also added once.
        for (OverlappingArea overlappingArea : model.getOverlappingAreaToSensorsMap().keySet()) {
            ArrayList<Sensor> sensorList = model.getOverlappingAreaToSensorsMap().get(overlappingArea);
            // Look at all combinations of two
            for (Sensor aSensor : sensorList) {
                for (Sensor bSensor : sensorList) {
                    if (aSensor != bSensor) {
                        // Endpoints are stored as the values x() and y() return when the lines are
                        // built, and they are not recomputed later.
                        CommunicationLine line = new CommunicationLine(x(aSensor.getBuilding().getX()), y(aSensor.getBuilding().getY()), x(bSensor.getBuilding().getX()), y(bSensor.getBuilding().getY()));
                        // Add each pair only once, whichever direction it was found in
                        if (!communicationLines.contains(line)) {
                            communicationLines.add(line);
                        }
                    }
                }
            }
        }
    }

    /**
     * Communications Line class defines a version of the line that has a message packet visualised on it.
     */
    private class CommunicationLine {

        /**
         * Endpoint values as passed by makeCommunicationLines; they are used directly as drawing
         * coordinates.
         */
        private int x_start;
        private int y_start;
        private int x_end;
        private int y_end;
        // If this is true message packet travels in reverse
        private boolean direction;

        public CommunicationLine(int x_start, int y_start, int x_end, int y_end) {
            this.x_start = x_start;
            this.x_end = x_end;
            this.y_start = y_start;
            this.y_end = y_end;
            // Roughly half of the lines get a reversed packet, chosen once per line when it is
            // built.
            if (Math.random() > 0.5) {
                direction = true;
            }
        }

        /**
         * Render the visualisation to canvas.
         * @param g2
         */
        private void paintBackgroundLine(Graphics2D g2) {
            // The stroke is reset to BASIC_STROKE afterwards, so later drawing uses the 1-pixel
            // width again.
            g2.setStroke(WIDE_STROKE);
            g2.setColor(COMMUNICATION_BACKGROUND_COLOUR);
            g2.drawLine(x_start, y_start, x_end, y_end);
            g2.setStroke(BASIC_STROKE);
        }

        /**
         * Render the visualisation of the packet.
         * @param g2
         * @param position [0,1] for [0,1]*totalLength
         */
        private void paintMessagePacket(Graphics2D g2, double position) {
            g2.setStroke(WIDE_STROKE);
            g2.setColor(COMMUNICATION_PACKET_COLOUR);
            // Half the packet length along each axis. For a line from (0, 0) to (100, 0) at
            // position 0.05, the centre x is 5 and the half-length is 10, so the span −5..15 is
            // clamped to 0..15.
            double x_packet_length = ((x_end - x_start) * PACKET_LENGTH) / 2.0;
            double y_packet_length = ((y_end - y_start) * PACKET_LENGTH) / 2.0;
            double x = x_start + (x_end - x_start) * position;
            double y = y_start + (y_end - y_start) * position;
            // If direction is true message packet travels from the end of the line towards the start
            if (direction) {
                // Reversed lines mirror the position, so position 0.25 puts the packet centre
                // three quarters of the way from the start point.
                x = x_start + (x_end - x_start) * (1 - position);
                y = y_start + (y_end - y_start) * (1 - position);
            }
            g2.drawLine(maxmin(x - x_packet_length, x_start, x_end), maxmin(y - y_packet_length, y_start, y_end), maxmin(x + x_packet_length, x_start, x_end), maxmin(y + y_packet_length, y_start, y_end));
            g2.setStroke(BASIC_STROKE);
        }

        /**
         * Return value while bound by two values.
         * @param value value to test
         * @param range1 bound one
         * @param range2 bound two
         * @return value clamped to the range between the two bounds.
         */
        private int maxmin(double value, double range1, double range2) {
            // Lines can run in either direction, so the bounds may arrive in either order; the
            // result is truncated to int.
            double maximum = Math.max(range1, range2);
            double minimum = Math.min(range1, range2);
            if (value > maximum) {
                return (int) maximum;
            } else if (value < minimum) {
                return (int) minimum;
            } else {
                return (int) value;
            }
        }

        @Override
        public boolean equals(Object object) {
            CommunicationLine line = (CommunicationLine) object;
            if ((this.x_start == line.x_start) && (this.y_start == line.y_start) && (this.x_end == line.x_end) && (this.y_end == line.y_end)) {
                return true;
            }
            if ((this.x_start == line.x_end) && (this.y_start == line.y_end) && (this.x_end == line.x_start) && (this.y_end == line.y_start)) {
                return true;
            }
            return false;
        }
    } // CommunicationLine
} // MovementViewer
