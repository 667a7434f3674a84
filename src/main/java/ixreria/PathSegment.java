/*
 * Pairs a road with the times a target enters and leaves it, as built by Path; toString gives, for
 * example, "7 st:0.0 et:2.5" for road 7.
 */
package ixreria;

/**
* Represents a road, start and end time meaning position on the road
 */
public class PathSegment {

    private Road road;
    private double startTime;
    private double endTime;

    public PathSegment(Road road, double startTime, double endTime) {
        this.road = road;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Road getRoad() {
        return road;
    }

    public double getStartTime() {
        return startTime;
    }

    public double getEndTime() {
        return endTime;
    }

    public String toString() {
        return "" + road.getID() + " st:" + startTime + " et:" + endTime;
    }
}
