/*
 * Carries a target's map position at one moment, plus whether that moment is before the start or
 * after the end of its path.
 */
package ixreria;

import java.awt.Point;

/**
* contains position/time status for a target on a path
 */
public class PathStatus {

    private boolean beforeStart, afterEnd;
    private double x, y;

    public PathStatus(boolean beforeStart, boolean afterEnd, double x, double y) {
        this.beforeStart = beforeStart;
        this.afterEnd = afterEnd;
        this.x = x;
        this.y = y;
    }

    /**
     * The coordinates are truncated to long before the viewer's x and y methods receive them.
     */
    public Point getScreenPosition(MapViewer viewer) {
        return new Point(viewer.x((long) x), viewer.y((long) y));
    }

    public boolean isBeforeStart() {
        return beforeStart;
    }

    public boolean isAfterEnd() {
        return afterEnd;
    }
}
