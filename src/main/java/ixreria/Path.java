/*
 * Holds a sequence of map nodes, each with an arrival time derived from straight-line distance at
 * a fixed speed, and answers where a target is at a given time and which roads it uses. Road
 * lookup takes the nodes in disjoint pairs (0,1), (2,3) and so on, and picks the first road that
 * Map.getRoads lists at both nodes of a pair.
 */
package ixreria;

import java.util.ArrayList;

/**
* represents a set of nodes
*/
public class Path {

    private Node[] nodes;
    private double[] times;
    private Map map;
    /**
     * Each unit of distance adds 1 / TARGET_SPEED to the time.
     */
    private static double TARGET_SPEED = 1.25e6;

    // Used for cloning
    public Path clone() {
        // The arrays are new, but the Node objects and the Map are shared with the original.
        Path clone = new Path();
        clone.map = map;
        clone.nodes = new Node[nodes.length];
        clone.times = new double[times.length];
        for (int i = 0; i < nodes.length; i++) {
            clone.nodes[i] = nodes[i];
        }
        for (int i = 0; i < times.length; i++) {
            clone.times[i] = times[i];
        }
        return clone;
    }

    public Path() {
    }

    public Path(double startingTime, ArrayList<Node> path, Map map) {

        // An empty list only prints a warning; the arrays then have length 0.
        if (path.size() == 0) {
            System.out.println("########### Zero length path ###########");
        }

        this.map = map;
        nodes = path.toArray(new Node[0]);
        times = new double[nodes.length];

        int counter = 0;
        Node previousNode = null;
        // Each time is the previous time plus the straight-line distance divided by TARGET_SPEED.
        // Starting at 0, nodes at (0, 0) and (3e6, 4e6) are 5e6 apart, which gives times 0 and 4.
        for (Node node : path) {
            if (counter == 0) {
                times[counter] = startingTime;
            } else {
                double distance = map.getDistance(node, previousNode);
                times[counter] = times[counter - 1] + (distance / TARGET_SPEED);
            }
            previousNode = node;
            counter++;
        }

    }

    public double getStartTime() {
        return times[0];
    }

    public double getEndTime() {
        return times[times.length - 1];
    }

    public ArrayList<PathSegment> getPathSegments() {
        ArrayList<PathSegment> pathSegments = new ArrayList<PathSegment>();
        // j advances by 2, so nodes are taken in disjoint pairs, and an odd final node has no
        // partner. Each pair adds at most one segment, using the first road at node j that is also
        // listed at node j+1.
        for (int j = 0; j < nodes.length - 1; j += 2) {
            // Find roads on node j such that they also exist on node j+1
            for (Road road : map.getRoads(nodes[j])) {
                if (map.getRoads(nodes[j + 1]).contains(road)) {
                    PathSegment pathSegment = new PathSegment(road, times[j], times[j + 1]);
                    pathSegments.add(pathSegment);
                    break;
                }
            }

        }
        return pathSegments;
    }

    public ArrayList<Road> getRoads() {
        ArrayList<Road> roads = new ArrayList<Road>();
        // Uses the same pairing and road choice as getPathSegments, but returns only the roads.
        for (int j = 0; j < nodes.length - 1; j += 2) {
            // Find roads on node j such that they also exist on node j+1
            for (Road road : map.getRoads(nodes[j])) {
                if (map.getRoads(nodes[j + 1]).contains(road)) {
                    roads.add(road);
                    break;
                }
            }

        }
        return roads;
    }

    public PathStatus getPathStatus(double time) {
        // Defaults to the first node, which is also the result when time equals the start time
        // exactly.
        double x = nodes[0].getX(), y = nodes[0].getY();
        boolean beforeStart = false, afterEnd = false;
        if (time < times[0]) {
            beforeStart = true;
            afterEnd = false;
            x = nodes[0].getX();
            y = nodes[0].getY();
        } else if (time > times[times.length - 1]) {
            beforeStart = false;
            afterEnd = true;
            x = nodes[times.length-1].getX();
            y = nodes[times.length-1].getY();
        } else if (time > times[0]) {
            // Interpolate between the two nodes either side of the given time
            for (int i = 0; i < times.length; i++) {
                if (times[i] > time) {
                    x = nodes[i-1].getX() + (((time - times[i-1]) / (times[i] - times[i-1])) * (nodes[i].getX() - nodes[i-1].getX()));
                    y = nodes[i-1].getY() + (((time - times[i-1]) / (times[i] - times[i-1])) * (nodes[i].getY() - nodes[i-1].getY()));
                    break;
                }
            }
        }

        return new PathStatus(beforeStart, afterEnd, x, y);
    }

    public PathSegment getPathSegment(double time) {
        PathSegment pathSegment = null;
        // Returns null when no pair's interval [times[j], times[j+1]) contains time; the pairs are
        // the same disjoint ones as in getPathSegments.
        for (int j = 0; j < nodes.length - 1; j += 2) {
            // Find roads on node j such that they also exist on node j+1
            for (Road road : map.getRoads(nodes[j])) {
                if (times[j] <= time && times[j + 1] > time) {
                    if (map.getRoads(nodes[j + 1]).contains(road)) {
                        pathSegment = new PathSegment(road, times[j], times[j + 1]);
                        break;
                    }
                }
            }

        }
        return pathSegment;
    }
}
