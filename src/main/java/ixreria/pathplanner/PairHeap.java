package ixreria.pathplanner;

import java.util.PriorityQueue;

/**
 * Min-priority heap of the open nodes: deleteMin returns the item inserted with the lowest
 * priority.
 */
public class PairHeap {

	private PriorityQueue<Object[]> heap = new PriorityQueue<Object[]>((a, b) -> Integer.compare((Integer) a[1], (Integer) b[1]));

	public void insert(Object item, int priority) {
		heap.add(new Object[] { item, priority });
	}

	public Object deleteMin() {
		return heap.poll()[0];
	}

	public boolean isEmpty() {
		return heap.isEmpty();
	}
}
