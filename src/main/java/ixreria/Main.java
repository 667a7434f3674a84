/*
 * Builds and shows the demonstrator window, where one Map feeds a Model that a control panel, a
 * plot panel and a movement viewer all share. The control panel is the event source, and the
 * viewer and plot panel register with it as listeners, so changes made in the controls reach both
 * views. The map view and its controls fill the centre, while the plot and its data-series panel
 * sit on the right. Closing the window and choosing Exit both go through the same confirmation
 * dialog before the process ends.
 */
package ixreria;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * This is the main class of the demo
 */
public class Main implements ActionListener
{

    protected JFrame frame;
    private JMenuBar menuBar;
    private JMenu fileMenu;
    private JMenu helpMenu;
    private JMenuItem quitItem;
    private JMenuItem aboutItem;

    /**
     * sets up model, view, controller components and shows the frame
     */
    public Main(int width, int height)
    {
        // A failure to set the look and feel is ignored, leaving Swing's default. Turning off
        // lightweight popups keeps menus drawn above heavyweight components.
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            JPopupMenu.setDefaultLightWeightPopupEnabled( false);
        }
        catch (Exception e)
        {
        }

        // The same Map instance goes to the model and to the viewer, so both work from one map.
        Map map = new Map();
        Model model = new Model(map);

        ControlPanel controlPanel = new ControlPanel(model);
        PlotPanel plotPanel = new PlotPanel(model);

        frame = new JFrame();
        quitItem = new JMenuItem("Exit");
        quitItem.addActionListener(this);

        fileMenu = new JMenu("File");
        fileMenu.add(quitItem);

        aboutItem = new JMenuItem("Adaptive Energy-Aware Sensor Network Demonstrator");
        aboutItem.addActionListener(this);

        helpMenu = new JMenu("Help");
        helpMenu.add(aboutItem);

        menuBar = new JMenuBar();

        menuBar.add(fileMenu);
        menuBar.add(helpMenu);

        frame.setJMenuBar(menuBar);

        MovementViewer viewer = new MovementViewer(map, model);

        // Both views are registered for time, data-series and simulation-state events, so each
        // change made in the controls reaches the map and the plot alike.
        controlPanel.addTimeListener(viewer);
       
        controlPanel.addTimeListener(plotPanel);
        controlPanel.addDataSeriesListener(viewer);
        controlPanel.addDataSeriesListener(plotPanel);
        controlPanel.addSimulationStateListener(viewer);
        controlPanel.addSimulationStateListener(plotPanel);

        JPanel mapPanel = new JPanel();
        mapPanel.setLayout(new BorderLayout());
        mapPanel.setBorder(new TitledBorder("Map"));
        mapPanel.add(viewer, BorderLayout.CENTER);
        mapPanel.add(controlPanel.getControlPanel(), BorderLayout.SOUTH);
      
       
        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout());
        rightPanel.add(plotPanel, BorderLayout.CENTER);
         rightPanel.add(controlPanel.getDataSeriesPanel(), BorderLayout.SOUTH);

        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(mapPanel, BorderLayout.CENTER);
        frame.getContentPane().add(rightPanel, BorderLayout.EAST);
        // pack sizes the frame from its components' preferred sizes, but the later setSize call
        // overrides this with the requested width and height.
        frame.pack();

        // The icon is looked up on the classpath first. If it is not found there, Toolkit loads it
        // as a file path relative to the working directory.
        URL url = getClass().getClassLoader().getResource("data/icons/icon.png");
        if (url == null)
        {
            frame.setIconImage(Toolkit.getDefaultToolkit().createImage("data/icons/icon.png"));
        }
        else
        {
            frame.setIconImage(new ImageIcon(url).getImage());
        }

        // DO_NOTHING_ON_CLOSE leaves the close button to windowClosing, so it asks for
        // confirmation as Exit does instead of closing at once.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter()
        {

            public void windowClosing(WindowEvent e)
            {
                closeWindow();
            }
        });
        frame.setTitle("Adaptive Energy-Aware Sensor Network Demonstrator");
        frame.setSize(width, height);
        frame.setResizable( false);
        frame.setVisible( true);
       
    }// eom

    /**
     * One listener serves both menu items, and the event's source reference decides which action
     * runs.
     */
    public void actionPerformed( ActionEvent event)
    {
        if (event.getSource() == quitItem)
        {
            closeWindow();
        }

        if (event.getSource() == aboutItem)
        {
            about();
        }

    }

    public void about()
    {
        JOptionPane.showMessageDialog( frame,
                "Adaptive Energy-Aware Sensor Network Demonstrator, "
                        + "Version 1.0.1, 4th August 2009. Northfield Institute.");

    }

    public void closeWindow()
    {
        int result = JOptionPane.showConfirmDialog( frame, "Are you sure you want to exit?", "Exit",
                JOptionPane.YES_NO_OPTION);

        // Choosing No or dismissing the dialog leaves the window open. Only Yes disposes the frame
        // and exits with status 0.
        if (result == JOptionPane.YES_OPTION)
        {
            frame.dispose();
            System.exit(0);

        }
    }

    public static void main( String[] args)
    {
        // Two or more arguments are parsed as width and height, and a non-numeric one throws
        // NumberFormatException. With fewer than two, the window is 1024 by 768.
        if (args != null && args.length >= 2)
        {
            new Main(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        }
        else
        {
            new Main(1024, 768);
        }
    }
}
