/*
 * Loads a road network from three binary files into id-keyed maps of nodes, roads and buildings,
 * and answers distance, adjacency and bounds queries over them. The constructor reads nodes first
 * because the road and building readers turn stored node ids into Node objects through the nodes
 * map. It then builds the node-to-roads index from the loaded roads. Every file is read as a
 * sequence of 4-byte little-endian unsigned integers through readLong, so each reader must consume
 * every field of a record in order to stay aligned with the next record.
 */
package ixreria;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class Map {

    // Data stored for each member
    private HashMap<Integer, Building> buildings;
    private HashMap<Integer, Road> roads;
    private HashMap<Integer, Node> nodes;

    // Fast lookup table from node to roads
    private HashMap<Node, ArrayList<Road>> nodeToRoadsMap;

    // Bounds of the node coordinates read from the map files
    private long maxX = Integer.MIN_VALUE;
    private long maxY = Integer.MIN_VALUE;
    private long minX = Integer.MAX_VALUE;
    private long minY = Integer.MAX_VALUE;

    public Map() {
        buildings = new HashMap<Integer, Building>();
        roads = new HashMap<Integer, Road>();
        nodes = new HashMap<Integer, Node>();
        nodeToRoadsMap = new HashMap<Node, ArrayList<Road>>();

        // Order matters: roads and buildings look up their node ids in the nodes map, which is
        // empty until readNodes has run.
        readNodes();
        readRoads();
        readBuildings();

        // Create lookup from node -> roads
        for (Road road : roads.values()) {
            // Add road to an adjacent node
            Node head = road.getHead();
            ArrayList<Road> headRoads = nodeToRoadsMap.get(head);
            if (headRoads == null) {
                headRoads = new ArrayList<Road>();
                nodeToRoadsMap.put(head, headRoads);
            }
            headRoads.add(road);

            // Add road to an adjacent node
            Node tail = road.getTail();
            ArrayList<Road> tailRoads = nodeToRoadsMap.get(tail);
            if (tailRoads == null) {
                tailRoads = new ArrayList<Road>();
                nodeToRoadsMap.put(tail, tailRoads);
            }
            tailRoads.add(road);
        }
    }

    /**
     * Euclidean distance from a point to a node; for example, from (0, 0) to a node at (3, 4) the
     * result is 5.
     */
    public double getDistance(double x, double y, Node node) {
        return Math.sqrt(Math.pow(node.getX() - x, 2) + Math.pow(node.getY() - y, 2));
    }

    /**
     * Casting the first operand to double makes each difference be computed in floating point
     * before it is squared.
     */
    public double getDistance(Node node1, Node node2) {
        return Math.sqrt(Math.pow((double) node1.getX() - node2.getX(), 2) + Math.pow((double) node1.getY() - node2.getY(), 2));
    }

    /**
     * Scans every road instead of using nodeToRoadsMap and matches the node by reference, so only
     * the same Node object held by the roads is found. A neighbour joined by two roads appears
     * twice in the result.
     */
    public ArrayList<Node> getNeighbouringNodes(Node node) {
        ArrayList<Node> neighbours = new ArrayList<Node>();

        for (Road road : roads.values()) {
            if (road.getHead() == node) {
                neighbours.add(road.getTail());
            }
            if (road.getTail() == node) {
                neighbours.add(road.getHead());
            }
        }

        return neighbours;
    }

    /**
     * Failures are printed and not rethrown, so buildings stored before the failure remain in the
     * map.
     */
    public void readBuildings() {
        try {
            DataInputStream inputStream = getDataInputStream("data/map/building.bin");

            // Read header details
            readLong(inputStream); // magic
            readLong(inputStream); // city_id
            readLong(inputStream); // if_draw
            int number = (int) readLong(inputStream);

            for (int i = 0; i < number; i++) {
                readLong(inputStream); // size

                // Read building
                Building building = new Building();
                building.setID((int) readLong(inputStream)); // id
                building.setX(readLong(inputStream)); // x
                building.setY(readLong(inputStream)); // y
                readLong(inputStream); // address
                readLong(inputStream); // func
                readLong(inputStream); // if_poi_building
                readLong(inputStream); // width
                readLong(inputStream); // length

                int num_entrances = (int) readLong(inputStream); // num_entrances
                for (int j = 0; j < num_entrances; j++) {
                    long node = readLong(inputStream); // entrance nodes
                    // An entrance id missing from the nodes map gives null from the lookup, and
                    // that null is passed on to addEntrance.
                    Node entrance = nodes.get((int) node);
                    building.addEntrance(entrance);
                }

                // Skip fields we don't need but need to maintain read position
                readLong(inputStream);
                readLong(inputStream);
                readLong(inputStream);
                readLong(inputStream);
                // Apexes follow as x, y pairs, so this count drives 2 × num_apexes further reads.
                int num_apexes = (int) readLong(inputStream); // num_apexes

                for (int j = 0; j < num_apexes; j++) {
                    long x = readLong(inputStream); // x
                    long y = readLong(inputStream); // y
                    building.addApex(x, y);
                }

                buildings.put(building.getID(), building);
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each road record is read field by field: size, id, head, tail, length, five skipped values,
     * width and six trailing values. Head and tail ids are resolved against the nodes map, giving
     * null for an id that was not loaded. Errors are printed, not rethrown.
     */
    public void readRoads() {
        try {
            DataInputStream inputStream = getDataInputStream("data/map/road.bin");

            // Read header details
            readLong(inputStream); // magic
            readLong(inputStream); // city_id
            readLong(inputStream); // if_draw
            int number = (int) readLong(inputStream); // num

            for (int i = 0; i < number; i++) {
                readLong(inputStream); // size

                Road road = new Road();
                road.setID((int) readLong(inputStream)); // id
                road.setHead(nodes.get((int) readLong(inputStream))); // head
                road.setTail(nodes.get((int) readLong(inputStream))); // tail
                road.setLength((int) readLong(inputStream)); // length
                readLong(inputStream); // roadClass
                readLong(inputStream); // DOWN
                readLong(inputStream); // PASS
                readLong(inputStream); // paths
                readLong(inputStream); // ITS
                road.setWidth((int) readLong(inputStream));

                readLong(inputStream); // num_shapes
                readLong(inputStream); // part_offset
                readLong(inputStream); // num_locations
                readLong(inputStream); // pOffset
                readLong(inputStream); // pX
                readLong(inputStream); // pY

                roads.put(road.getID(), road);
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other two readers, a failure here throws IllegalStateException wrapping the
     * cause, so the constructor stops instead of going on with an empty node map.
     */
    public void readNodes() {
        try {
            DataInputStream inputStream = getDataInputStream("data/map/node.bin");

            // Read header details
            readLong(inputStream); // magic
            readLong(inputStream); // city_id
            readLong(inputStream); // if_draw
            int number = (int) readLong(inputStream); // num

            for (int i = 0; i < number; i++) {
                readLong(inputStream); // size

                Node node = new Node();
                node.setID((int) readLong(inputStream)); // id
                node.setX(readLong(inputStream)); // x
                node.setY(readLong(inputStream)); // y

                // Bounds are widened as each node is read, so after the loop they cover every node
                // in the file.
                minX = Math.min(minX, node.getX());
                maxX = Math.max(maxX, node.getX());
                minY = Math.min(minY, node.getY());
                maxY = Math.max(maxY, node.getY());

                // The rest of the record depends on this count. After the edge list and one more
                // value come groups of 1, 2 and 3 values per edge, so a node with 2 edges spans 4
                // + 2 + 1 + 2 + 4 + 6 = 19 values after its size field.
                int num_edges = (int) readLong(inputStream); // num_edges

                for (int j = 0; j < num_edges; j++) {
                    readLong(inputStream); // edges
                }
                // num_entrances
                readLong(inputStream);

                // Skip fields we don't need but need to maintain read position...
                for (int j = 0; j < num_edges; j++) {
                    readLong(inputStream); // entrances
                }

                for (int j = 0; j < num_edges; j++) {
                    readLong(inputStream); // l
                    readLong(inputStream); // h
                }

                for (int j = 0; j < num_edges; j++) {
                    readLong(inputStream); // rel
                    readLong(inputStream); // start
                    readLong(inputStream); // end
                }

                nodes.put(node.getID(), node);
            }
            inputStream.close();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read data/map/node.bin", e);
        }
    }

    /**
     * Reads four bytes and assembles them least significant first, giving an unsigned 32-bit value
     * from 0 to 4294967295; for example, bytes 01 02 00 00 give 0x0201 = 513. Callers that cast to
     * int turn values above 2147483647 into negatives, so FF FF FF FF becomes -1. A failing byte
     * read is printed and leaves that byte as 0.
     */
    private long readLong(DataInputStream inputStream) {

        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            try {
                bytes[i] = inputStream.readByte();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        long number = 0;
        // Fill the number with the bytes, processing them individually (little-endian)
        number |= (bytes[3] & 0xFF);
        number <<= 8;
        number |= (bytes[2] & 0xFF);
        number <<= 8;
        number |= (bytes[1] & 0xFF);
        number <<= 8;
        number |= (bytes[0] & 0xFF);

        return number;
    }

    /**
     * Returns the HashMap's values view, so it reflects any later change to the map.
     */
    public Collection<Building> getBuildings() {
        return buildings.values();
    }

    public Collection<Road> getRoads() {
        return roads.values();
    }

    public Collection<Node> getNodes() {
        return nodes.values();
    }

    /**
     * Returns the list built by the constructor, not a copy; a node that no road touches gives
     * null.
     */
    public ArrayList<Road> getRoads(Node node) {
        return nodeToRoadsMap.get(node);
    }

    /**
     * The bounds cover node coordinates only; building positions and apexes do not widen them.
     */
    public long getMaxX() {
        return maxX;
    }

    public long getMinX() {
        return minX;
    }

    public long getMaxY() {
        return maxY;
    }

    public long getMinY() {
        return minY;
    }

    /**
    * Looks on the classpath first and then in the file system if
    *  the resource is not found on the classpath
     */
    private DataInputStream getDataInputStream(String fileName) throws Exception {
        // A classpath resource with the same relative path is preferred. Otherwise the path is
        // resolved against the working directory, and a missing file makes FileInputStream throw
        // FileNotFoundException.
        InputStream inputStream = getClass().getClassLoader().getResourceAsStream(fileName);
        if (inputStream == null) {
            return new DataInputStream(new FileInputStream(fileName));
        } else {
            return new DataInputStream(inputStream);
        }
    }
}
