/*
 * Builds a Swing metrics panel that compares four sensor scheduling policies (Cont., Coord,
 * Random, Sync.) while the simulation runs, and redraws it from time updates. Each timeChanged
 * call that passes the throttle counts active sensors per policy, pulls event metrics from the
 * Model, adds them to running totals and to an eight-sample ring buffer, and pushes the results
 * into the JFreeChart datasets. The metric arrays are kept in model state order, while the charts
 * use display order, so ALGORITHM_LOOKUP translates between them. simulationStateChanged zeroes
 * the running totals, and a time of zero clears the line series.
 */
package ixreria;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.xy.XYDifferenceRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.TextAnchor;

/**
 * Policy evaluation plotting and metrics panel.
 */
public class PlotPanel extends JPanel implements TimeListener,DataSeriesListener,SimulationStateListener {
    
    /**
     * Number of policies shown; it sizes every per-policy array and loop, and the code assumes the
     * model returns arrays of at least this length.
     */
    private static final int NUMBER_OF_ALGORITHMS=4;
    /**
     * Length of the ring buffer whose mean drives the efficiency line chart, so each plotted point
     * smooths the last eight samples.
     */
    private static final int NUMBERS_OF_SAMPLES=8;
    //Maps display order to state index
    private static int[] ALGORITHM_LOOKUP={0,3,2,1};
    //Container objects
    private JFreeChart activeSensorLineChart;
    /**
     * The efficiency line chart uses display order, while the three bar charts show totals that
     * are normalised against the Cont. policy.
     */
    private JFreeChart efficiencyLineChart;
    private JFreeChart normalisedEfficencyBarChart;
    private JFreeChart detectionRateBarChart;
    private JFreeChart detectionTimeBarChart;
    private DefaultCategoryDataset normalisedEfficencyDataset;
    private DefaultCategoryDataset detectionRateDataset;
    private DefaultCategoryDataset detectionTimeDataset;
    /**
     * Holds pairs of series: index 2i is a flat baseline and 2i+1 is the baseline plus that
     * policy's active sensor count, so the difference renderer fills a band whose height is the
     * count.
     */
    private XYSeries[] activeSensorSeries;
    private XYSeries[] efficiencySeries;
    //Access to model data
    private Model model;
    //Plot update frequency
    private double lastPlotUpdate=0;
    /**
     * Minimum gap in simulation time between chart refreshes; a refresh needs time to advance
     * strictly more than this since the last one.
     */
    private double PLOT_UPDATE_INTERVAL=0.01;
    //Colours
    private static Color[] COLOURS={Color.red,new Color(0,150,0),Color.blue,Color.black};
    //Metrics
    private double[] efficiency;
    /**
     * Ring buffer of the last NUMBERS_OF_SAMPLES results from model.evaluateEvents, indexed by
     * iterations; slots not yet written hold zeros and lower the mean.
     */
    private double[][] efficiencyValues;
    /**
     * Running sums over all refreshes since the last reset, in state order; they are divided by
     * updates to give per-refresh averages.
     */
    private double[] detectionRate;
    private double[] detectionTime;
    /**
     * Count of refreshes since the last reset; it is a double so the averages below divide in
     * floating point.
     */
    private double updates=0;
    private int iterations=0;
    
    /**
     * New policy evaluation panel.
     * @param model the simulation model
     */
    public PlotPanel(Model model) {
        super();
        this.model=model;
        
        //Chart style
        CategoryItemRenderer barChartRenderer=new CustomRenderer();
        // The CustomRenderer instance below is shared by all three bar charts, so each one colours
        // its bars by column the same way.
        ItemLabelPosition labelPosition=new ItemLabelPosition(ItemLabelAnchor.CENTER, TextAnchor.CENTER,TextAnchor.CENTER,45);
        
        //Normalised efficiency chart
        normalisedEfficencyDataset = new DefaultCategoryDataset();
        // Seed values so each bar chart has its four categories before the first refresh; later
        // addValue calls with the same keys overwrite them in place.
        normalisedEfficencyDataset.addValue(1, "Performance","Cont.");
        normalisedEfficencyDataset.addValue(0, "Performance","Coord");
        normalisedEfficencyDataset.addValue(0, "Performance","Random");
        normalisedEfficencyDataset.addValue(0, "Performance","Sync.");
        normalisedEfficencyBarChart = ChartFactory.createBarChart(
                "    Normalised Efficiency (%)", "", "", normalisedEfficencyDataset, PlotOrientation.VERTICAL, 
                false, false, false);
        normalisedEfficencyBarChart.setAntiAlias(true);
        normalisedEfficencyBarChart.getCategoryPlot().setRenderer(barChartRenderer);
        
        //Detection rate
        detectionRateDataset = new DefaultCategoryDataset();
        detectionRateDataset.addValue(1, "Performance","Cont.");
        detectionRateDataset.addValue(0, "Performance","Coord");
        detectionRateDataset.addValue(0, "Performance","Random");
        detectionRateDataset.addValue(0, "Performance","Sync.");
        detectionRateBarChart = ChartFactory.createBarChart(
                "     Events Missed (%)", "", "", detectionRateDataset, PlotOrientation.VERTICAL, 
                false, false, false);
        detectionRateBarChart.setAntiAlias(true);
        detectionRateBarChart.getCategoryPlot().setRenderer(barChartRenderer);
        // Starting axis ranges; timeChanged recomputes them on every refresh.
        detectionRateBarChart.getCategoryPlot().getRangeAxis().setRange(0,10);
        
        //Detection time
        detectionTimeDataset = new DefaultCategoryDataset();
        detectionTimeDataset.addValue(1, "Performance","Cont.");
        detectionTimeDataset.addValue(0, "Performance","Coord");
        detectionTimeDataset.addValue(0, "Performance","Random");
        detectionTimeDataset.addValue(0, "Performance","Sync.");
        detectionTimeBarChart = ChartFactory.createBarChart(
                "   Time To Detect (Cycles)", "", "", detectionTimeDataset, PlotOrientation.VERTICAL, 
                false, false, false);
        detectionTimeBarChart.setAntiAlias(true);
        detectionTimeBarChart.getCategoryPlot().setRenderer(barChartRenderer);
        detectionTimeBarChart.getCategoryPlot().getRangeAxis().setRange(0,0.1);
                
        //Sensor activity chart
        activeSensorSeries=new XYSeries[2*NUMBER_OF_ALGORITHMS];
        for (int i=0;i<activeSensorSeries.length;i++) {
            // Capping each series at 200 points drops the oldest ones, which at about one point
            // per 0.01 time units covers roughly the two-unit window shown.
            activeSensorSeries[i]=new XYSeries(""+i);
            activeSensorSeries[i].setMaximumItemCount(200);
        }
        NumberAxis yAxis = new NumberAxis();
        NumberAxis xAxis = new NumberAxis("");
        XYPlot plot = new XYPlot(null,xAxis,yAxis,null);        
        for (int i=0;i<NUMBER_OF_ALGORITHMS;i++) {
            XYSeriesCollection collection=new XYSeriesCollection();
            // Each dataset index i gets its own difference renderer, which fills between the
            // baseline and the count in the policy's colour.
            collection.addSeries(activeSensorSeries[2*i]);
            collection.addSeries(activeSensorSeries[2*i+1]);
            plot.setDataset(i, collection);
            XYDifferenceRenderer renderer=new XYDifferenceRenderer();
            renderer.setNegativePaint(COLOURS[i]);
            renderer.setPositivePaint(COLOURS[i]);
            renderer.setSeriesPaint(0, COLOURS[i]);
            renderer.setSeriesPaint(1, COLOURS[i]);
            plot.setRenderer(i, renderer);
        }
        activeSensorLineChart=new JFreeChart(plot);
        activeSensorLineChart.removeLegend();
        activeSensorLineChart.getXYPlot().getRangeAxis().setTickLabelsVisible(false);
        // The baselines set in timeChanged are 130, 90, 50 and 10, so a range of 0 to 170 stacks
        // the four bands with Cont. at the top.
        activeSensorLineChart.getXYPlot().getRangeAxis().setRange(0,170);
        activeSensorLineChart.getXYPlot().getDomainAxis().setRange(0,2);
        activeSensorLineChart.getXYPlot().getRangeAxis().setTickMarksVisible(false);
        activeSensorLineChart.getXYPlot().getRangeAxis().setAxisLineVisible(false);
        activeSensorLineChart.getXYPlot().getDomainAxis().setTickLabelsVisible(false);
        
        //Efficiency chart
        efficiencySeries=new XYSeries[NUMBER_OF_ALGORITHMS];
        efficiencySeries[0]=new XYSeries("Cont.");
        efficiencySeries[1]=new XYSeries("Coord.");
        efficiencySeries[2]=new XYSeries("Random");
        efficiencySeries[3]=new XYSeries("Sync.");
        XYSeriesCollection collection = new XYSeriesCollection();
        for (int i=0;i<efficiencySeries.length;i++) {
            efficiencySeries[i].setMaximumItemCount(200);
            collection.addSeries(efficiencySeries[i]);
        }
        efficiencyLineChart = ChartFactory.createXYLineChart(
                "     Network Efficiency (%)", "", "", collection, PlotOrientation.VERTICAL, 
                false, false, false);
        efficiencyLineChart.getXYPlot().getRangeAxis().setRange(0,0.4);
        efficiencyLineChart.getXYPlot().getDomainAxis().setRange(0,2);
        //Style
        for (int i=0;i<NUMBER_OF_ALGORITHMS;i++) {
            int width=1;
            efficiencyLineChart.getXYPlot().getRenderer().setSeriesPaint(i,COLOURS[i]);
            efficiencyLineChart.getXYPlot().getRenderer().setSeriesStroke(i, new BasicStroke(width));
        }
        
        //Dummy spacer
        Dimension spacer=new Dimension(100,5);
        
        //Metrics panel layout
        JTabbedPane topPanel=new JTabbedPane();
        topPanel.setBorder(new TitledBorder("Metrics"));
        topPanel.setFocusable(false);
        Dimension size=new Dimension(280,220);
        topPanel.setPreferredSize(size);
        topPanel.setMaximumSize(size);
        topPanel.setMinimumSize(size);
        //Efficiency panel
        JPanel efficiencyPanel=new JPanel();
        efficiencyPanel.setLayout(new BoxLayout(efficiencyPanel,BoxLayout.Y_AXIS));
        efficiencyPanel.add(new ChartPanel(efficiencyLineChart));
        // Fixed five-pixel filler between the two stacked charts in each tab.
        efficiencyPanel.add(new Box.Filler(spacer,spacer,spacer));
        efficiencyPanel.add(new ChartPanel(normalisedEfficencyBarChart));
        //Detection panel
        JPanel timePanel=new JPanel();
        timePanel.setLayout(new BoxLayout(timePanel,BoxLayout.Y_AXIS));
        timePanel.add(new ChartPanel(detectionRateBarChart));
        timePanel.add(new Box.Filler(spacer,spacer,spacer));
        timePanel.add(new ChartPanel(detectionTimeBarChart));
        
        topPanel.add("Efficiency",efficiencyPanel);
        topPanel.add("Detection",timePanel);
        
        //Active sensor panel layout
        JPanel bottomPanel=new JPanel();
        bottomPanel.setBorder(new TitledBorder("Active Sensors"));
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.add(new ChartPanel(activeSensorLineChart),BorderLayout.CENTER);
        bottomPanel.add(new LegendPanel(),BorderLayout.SOUTH);
        Dimension size2=new Dimension(280,150);
        bottomPanel.setPreferredSize(size2);
        bottomPanel.setMaximumSize(size2);
        bottomPanel.setMinimumSize(size2);
        
        //Plot panel layout
        this.setLayout(new BorderLayout());
        this.add(topPanel,BorderLayout.CENTER);
        this.add(bottomPanel,BorderLayout.SOUTH);
        Dimension size3=new Dimension(280,850);
        this.setPreferredSize(size3);
        this.setMaximumSize(size3);
        this.setMinimumSize(size3);
        
        //Metrics
        efficiencyValues=new double[NUMBERS_OF_SAMPLES][];
        for (int i=0;i<efficiencyValues.length;i++)
            efficiencyValues[i]=new double[NUMBER_OF_ALGORITHMS];
        detectionRate=new double[NUMBER_OF_ALGORITHMS];
        detectionTime=new double[NUMBER_OF_ALGORITHMS];
        efficiency=new double[NUMBER_OF_ALGORITHMS];
        // Starting at 1 keeps the normalisation in timeChanged from dividing by zero before any
        // Cont. efficiency has been added.
        efficiency[0]=1;
    }
    
    public void timeChanged(double time) {
        
        // A time of exactly zero marks a restart: the line charts are emptied and the throttle is
        // rearmed, while the running totals are reset separately by simulationStateChanged.
        if (time==0) {
            for (int i=0;i<activeSensorSeries.length;i++)
                activeSensorSeries[i].clear();
            for (int i=0;i<efficiencySeries.length;i++)
                efficiencySeries[i].clear();
            lastPlotUpdate=0;
        }
        
        if (time-lastPlotUpdate>PLOT_UPDATE_INTERVAL) {
            
            lastPlotUpdate=time;
            updates+=1;
            
            // Counts the sensors that are on at this time in each schedule row; per
            // Sensor.initialiseState, row 0 is on in every slot, so the Cont. band shows every
            // sensor unless a schedule is replaced.
            int active [] = new int[NUMBER_OF_ALGORITHMS];
            for (Sensor sensor : model.getSensors()) {
                for (int i=0;i<NUMBER_OF_ALGORITHMS;i++)
                    if (sensor.getState(i,time)) active[i]++;
            }
            activeSensorSeries[0].add(time,10*13);
            activeSensorSeries[1].add(time,10*13+active[ALGORITHM_LOOKUP[0]]);
            activeSensorSeries[2].add(time,10*9);
            activeSensorSeries[3].add(time,10*9+active[ALGORITHM_LOOKUP[1]]);
            activeSensorSeries[4].add(time,10*5);
            activeSensorSeries[5].add(time,10*5+active[ALGORITHM_LOOKUP[2]]);
            activeSensorSeries[6].add(time,10);
            activeSensorSeries[7].add(time,10+active[ALGORITHM_LOOKUP[3]]);
            // Keeps a two-unit window that scrolls with time: at t=1 it shows [0,2], and at t=3.5
            // it shows [1.5,3.5].
            activeSensorLineChart.getXYPlot().getDomainAxis().setRange(Math.max(0,time-2),Math.max(2,time));
            
            // Stores the model's array reference in the ring slot, replacing the one that was
            // there, and also adds it to the running efficiency sums.
            efficiencyValues[iterations]=model.evaluateEvents(time);
            for (int i=0;i<efficiencyValues[iterations].length;i++)
                efficiency[i]+=efficiencyValues[iterations][i];
            
            double[] t=model.computeEventDetectionTime();
            for (int i=0;i<efficiencyValues[iterations].length;i++)
                detectionTime[i]+=t[i];
            
            double[] m=model.computeDetectedEventsNumber();
            for (int i=0;i<efficiencyValues[iterations].length;i++)
                detectionRate[i]+=m[i];
            
            // Advances the ring index after every use of efficiencyValues[iterations] above; with
            // 8 slots it runs 0 to 7 and wraps back to 0.
            iterations=(iterations+1)%efficiencyValues.length;
            
            normalisedEfficencyDataset.addValue(100, "Performance","Cont.");
            // Each bar is that policy's cumulative efficiency as a percentage of Cont.'s, so Cont.
            // is fixed at 100; the state indices 3, 2 and 1 give the Coord, Random and Sync. bars.
            normalisedEfficencyDataset.addValue(100*efficiency[3]/efficiency[0], "Performance","Coord");
            normalisedEfficencyDataset.addValue(100*efficiency[2]/efficiency[0], "Performance","Random");
            normalisedEfficencyDataset.addValue(100*efficiency[1]/efficiency[0], "Performance","Sync.");
            // Missed percentage is 100 times one minus the mean detected value per refresh;
            // updates is at least 1 here because it was incremented above.
            detectionRateDataset.addValue(100*(1-detectionRate[0]/updates),"Performance","Cont.");
            detectionRateDataset.addValue(100*(1-detectionRate[3]/updates),"Performance","Coord");
            detectionRateDataset.addValue(100*(1-detectionRate[2]/updates),"Performance","Random");
            detectionRateDataset.addValue(100*(1-detectionRate[1]/updates),"Performance","Sync.");
            // The axis follows the Sync. value rounded up to a multiple of ten, with a floor of
            // ten: a mean of 0.73 gives 27% missed, which rounds up to 30.
            double max=10*Math.ceil(100*(1-detectionRate[1]/updates)/10);
            detectionRateBarChart.getCategoryPlot().getRangeAxis().setRange(0,Math.max(10,max));
            detectionTimeDataset.addValue(detectionTime[0]/updates,"Performance","Cont.");
            detectionTimeDataset.addValue(detectionTime[3]/updates,"Performance","Coord");
            detectionTimeDataset.addValue(detectionTime[2]/updates,"Performance","Random");
            detectionTimeDataset.addValue(detectionTime[1]/updates,"Performance","Sync.");
            // The same rule in steps of 0.025 for detection time, driven by Sync.: a mean of 0.06
            // gives ceil(2.4)=3, so the axis runs to 0.075.
            max=0.025*Math.ceil(detectionTime[1]/updates/0.025);
            detectionTimeBarChart.getCategoryPlot().getRangeAxis().setRange(0,Math.max(0.025,max));
            
            // Mean over every ring slot, dividing by 8 even before all eight are filled: after two
            // samples of 0.2 the mean is 0.05.
            double[] total=new double[NUMBER_OF_ALGORITHMS];
            for (int i=0;i<total.length;i++) {
                for (int s=0;s<efficiencyValues.length;s++) {
                    total[i]+=efficiencyValues[s][i];
                }
                total[i]/=efficiencyValues.length;
            }
            efficiencySeries[0].add(time,100*total[ALGORITHM_LOOKUP[0]]);
            efficiencySeries[1].add(time,100*total[ALGORITHM_LOOKUP[1]]);
            efficiencySeries[2].add(time,100*total[ALGORITHM_LOOKUP[2]]);
            efficiencySeries[3].add(time,100*total[ALGORITHM_LOOKUP[3]]);
            // The upper bound is 50 unless the Cont. percentage exceeds 50.
            max=10*Math.ceil(100*total[ALGORITHM_LOOKUP[0]]/10.0);
            efficiencyLineChart.getXYPlot().getRangeAxis().setRange(0,Math.max(50,max));
            efficiencyLineChart.getXYPlot().getDomainAxis().setRange(Math.max(0,time-2),Math.max(2,time));
        }
        
    }
    
    /**
     * Makes the chosen policy's efficiency line two pixels wide and the rest one pixel; any
     * negative value highlights none, and a value must be at most 3 to index the lookup. The
     * lookup is its own inverse, so mapping dataSeries through it gives the same series index in
     * either direction.
     */
    public void dataSeriesChanged(int dataSeries) {
        for (int i=0;i<NUMBER_OF_ALGORITHMS;i++) {
            int width = 1;
            if (dataSeries>-1&&i==ALGORITHM_LOOKUP[dataSeries]) width = 2;
            efficiencyLineChart.getXYPlot().getRenderer().setSeriesStroke(i, new BasicStroke(width));
        }
    }
    
    /**
     * Zeroes the running sums and the refresh count at the start of evaluation, on reset and on a
     * new map. efficiency[0] goes back to 1 to keep the normalisation divisor nonzero. The ring
     * buffer, its index and the line series are left as they are.
     */
    public void simulationStateChanged(SimulationState state) {
        if (state==SimulationState.Evaluating||
                state==SimulationState.Reset||
                state==SimulationState.NewMap) {
            efficiency[0]=1;
            efficiency[1]=0;
            efficiency[2]=0;
            efficiency[3]=0;
            for (int i=0;i<NUMBER_OF_ALGORITHMS;i++)
                detectionRate[i]=detectionTime[i]=0.0;
            updates=0.0;
        }
    }
    
    //Legend panel
    private class LegendPanel extends JPanel {
        /**
         * A fixed 250 by 20 size holds the hard-coded pixel positions used in paint.
         */
        public LegendPanel() {
            Dimension size=new Dimension(250,20);
            this.setMinimumSize(size);
            this.setMaximumSize(size);
            this.setPreferredSize(size);
        }
        /**
         * Draws the four labels and then 10-pixel raised swatches to their left, in COLOURS order,
         * so the legend matches the band and line colours.
         */
        public void paint(Graphics g) {
            Graphics2D g2=(Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON); 
            g2.setFont(new Font("Arial",Font.PLAIN,11));
            g2.setColor(Color.black);
            g2.drawString("Cont.",40,15);
            g2.drawString("Coord.",90,15);
            g2.drawString("Random",148,15);
            g2.drawString("Sync.",212,15);
            
            g2.setColor(COLOURS[0]);
            g2.fill3DRect(25,6,10,10,true);
            g2.setColor(COLOURS[1]);
            g2.fill3DRect(75,6,10,10,true);
            g2.setColor(COLOURS[2]);
            g2.fill3DRect(132,6,10,10,true);
            g2.setColor(COLOURS[3]);
            g2.fill3DRect(196,6,10,10,true);
        }
    }
    
    //Bar chart colour varying class
    private class CustomRenderer extends BarRenderer {
        /**
         * Colours by column rather than by series, so each category bar in the one "Performance"
         * row takes its display colour; columns were added in the order Cont., Coord, Random,
         * Sync., matching COLOURS.
         */
        public Paint getItemPaint(int row, int column) {  
            return COLOURS[column%COLOURS.length];
        }  
    }
    
}
