/*
 * Stand-in for the host toolkit's graph invariants (the toolkit can't be had).
 */
package beldetia.core.calculations;

import beldetia.struc.Molecule;

import java.util.ArrayDeque;
import java.util.Arrays;

public class GraphInvariants {
	/** The size of the smallest ring through each atom, 0 for atoms outside rings. */
	public static int[] generateSmallestRingToIdx(Molecule mol) {
		int[][] ctab = mol.getCtab();
		int[] ring = new int[ctab.length];
		for (int a = 0; a < ctab.length; a++) {
			for (int n : ctab[a]) {
				// The shortest path from a neighbour back to a, without their bond, closes the ring.
				int d = distance(ctab, n, a);
				if (d > 0 && (ring[a] == 0 || d + 1 < ring[a])) ring[a] = d + 1;
			}
		}
		return ring;
	}

	private static int distance(int[][] ctab, int from, int to) {
		int[] dist = new int[ctab.length];
		Arrays.fill(dist, -1);
		dist[from] = 0;
		ArrayDeque<Integer> queue = new ArrayDeque<>();
		queue.add(from);
		while (!queue.isEmpty()) {
			int u = queue.poll();
			for (int v : ctab[u]) {
				if (dist[v] != -1 || (u == from && v == to)) continue;
				dist[v] = dist[u] + 1;
				if (v == to) return dist[v];
				queue.add(v);
			}
		}
		return -1;
	}
}
