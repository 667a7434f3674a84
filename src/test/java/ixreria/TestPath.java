/*
 * Plans a route from the first to the last building of a newly built map, using PathPlanner with a
 * Euclidean heuristic, a blockage-ignoring cost function and an at-destination goal. It wraps the
 * resulting nodes in a Path and checks that looking up a segment by the middle segment's start
 * time returns a segment on the same road.
 */
package ixreria;

import java.util.ArrayList;

import junit.framework.TestCase;

import ixreria.pathplanner.AtDestinationGoal;
import ixreria.pathplanner.EuclideanDistanceHeuristic;
import ixreria.pathplanner.IgnoreBlockageCostFunction;
import ixreria.pathplanner.PathPlanner;

/**
 * Tests the getPathSegment method of the Path class.
 */
public class TestPath extends TestCase {    
    private Path path;    
    private Model m;
    private Map map;        
    
    protected void setUp() throws Exception {      
        // Only the last Map and Model built here stay in the fields that the test reads.
        for(int i = 0; i < 20; i++)
        {
            map = new Map();
            m = new Model(map);
        }                
    }
      
    
    public void testPathSegments() throws Exception
    {          
        // from the first to the last building, plan a path through the map        

        Building [] allBuilding = map.getBuildings().toArray( new Building[0]);
        int start = 0;
        int end = map.getBuildings().size() - 1;
        Building startBuilding = allBuilding[start];
        Building endBuilding = allBuilding[end];
        
        PathPlanner pathPlanner = new PathPlanner(new EuclideanDistanceHeuristic(), new IgnoreBlockageCostFunction(), new AtDestinationGoal());        
        ArrayList<Node> nodes = pathPlanner.plan(startBuilding, endBuilding, new ArrayList<Node>(), map);
        Path path = new Path(Math.random(), nodes, map);
        
        System.out.println(path.getPathSegments());
        
        ArrayList<PathSegment> pathSegments = path.getPathSegments();
        // Integer division picks the middle index, so seven segments give index 3 and eight give
        // index 4.
        PathSegment pathExpected = pathSegments.get(pathSegments.size()/2);
        int roadExpected = pathExpected.getRoad().getID();
        double startTime = pathExpected.getStartTime();
              
        // The lookup time is exactly the segment's start, so at that boundary it must resolve to
        // this segment and not the one before it; the two segments are compared by road ID rather
        // than by identity.
        PathSegment pathObtained = path.getPathSegment(startTime);        
        int roadObtained = pathObtained.getRoad().getID();
        
        assertEquals(roadExpected, roadObtained);
    }
    
    
    
}
