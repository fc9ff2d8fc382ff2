/*
 * Clusters an undirected weighted graph with the Leiden method, using either modularity or CPM
 * (constant Potts model) as the objective. The constructor stores each node's strength, scales the
 * resolution and builds a compact adjacency structure. Each pass of run calls iterate, which
 * repeats three steps until every aggregate node is its own community: local node moves, a
 * randomized refinement inside each community, and aggregation of the refined clusters into a
 * smaller graph. Passes stop once the partition stops changing, and the final labels are ranked so
 * the largest community is 0.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.LeidenLocal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

public class RunLeiden {
	/**
	 * Compressed adjacency lists: the neighbours of node i sit in neighbors[offsets[i]] up to
	 * offsets[i+1]. Each undirected edge is stored once from each end, and self-loops are dropped.
	 */
	static class Graph {
		final int n;
		final int[] offsets, neighbors;
		final double[] weights, nodeWeights;

		Graph(int n, int[] sources, int[] targets, double[] edgeWeights, int edges, double[] nodeWeights) {
			this.n = n;
			this.nodeWeights = nodeWeights;
			offsets = new int[n + 1];
			for (int i = 0; i < edges; i++) {
				if (sources[i] != targets[i]) {
					// Each end is counted one slot to the right, so the prefix sum below turns the
					// counts into start positions.
					offsets[sources[i] + 1]++;
					offsets[targets[i] + 1]++;
				}
			}
			for (int i = 0; i < n; i++) {
				offsets[i + 1] += offsets[i];
			}
			neighbors = new int[offsets[n]];
			weights = new double[offsets[n]];
			// Per-node write cursors; each one advances until it reaches the next node's start.
			int[] next = Arrays.copyOf(offsets, n);
			for (int i = 0; i < edges; i++) {
				if (sources[i] != targets[i]) {
					weights[next[sources[i]]] = edgeWeights[i];
					neighbors[next[sources[i]]++] = targets[i];
					weights[next[targets[i]]] = edgeWeights[i];
					neighbors[next[targets[i]]++] = sources[i];
				}
			}
		}
	}

	private final Graph graph;
	private final double resolution, beta;
	private final Random random;
	private final BooleanSupplier cancelled;
	/**
	 * Node strengths on the original graph: the summed weights of the edges touching each node.
	 */
	private final double[] strengths;
	private final double totalStrength;
	private final int[] sources, targets;
	private final double[] edgeWeights;
	private int iterations = 0;

	/**
	 * Creates a Leiden clusterer for the given undirected graph.
	 *
	 * @param n          number of nodes, labelled 0..n-1
	 * @param sources    start node of each edge
	 * @param targets    end node of each edge
	 * @param edgeWeights weight of each edge
	 * @param modularity {@code true} for the modularity objective, {@code false} for CPM
	 * @param resolution resolution parameter
	 * @param beta       randomness of the refinement
	 * @param seed       seed for the random number generator
	 * @param cancelled  supplier reporting cancellation
	 */
	public RunLeiden(int n, int[] sources, int[] targets, double[] edgeWeights, boolean modularity,
	                double resolution, double beta, long seed, BooleanSupplier cancelled) {
		this.sources = sources;
		this.targets = targets;
		this.edgeWeights = edgeWeights;
		this.beta = beta;
		this.cancelled = cancelled;
		this.random = new Random(seed);
		this.strengths = new double[n];
		double total = 0;
		for (int i = 0; i < sources.length; i++) {
			// A self-loop adds its weight twice to its node, the same as two edge ends.
			strengths[sources[i]] += edgeWeights[i];
			strengths[targets[i]] += edgeWeights[i];
			total += 2.0 * edgeWeights[i];
		}
		this.totalStrength = total;
		double[] nodeWeights = strengths;
		if (modularity) {
			// Dividing by the total strength puts the modularity gain in the same units as the
			// link weights. For example, resolution 1 and total 10 give 0.1. An edgeless graph
			// gets 0 so it does not divide by zero.
			this.resolution = total > 0 ? resolution / total : 0.0;
		} else {
			this.resolution = resolution;
			// CPM weighs every node as 1, so the penalty depends on cluster size rather than on
			// strength.
			nodeWeights = new double[n];
			Arrays.fill(nodeWeights, 1.0);
		}
		this.graph = new Graph(n, sources, targets, edgeWeights, sources.length, nodeWeights);
	}

	/**
	 * Runs the algorithm for a number of partitioning passes.
	 *
	 * @param maxIterations maximum number of partitioning passes
	 * @return the communities of every node, or {@code null} if cancelled
	 */
	public int[] run(int maxIterations) {
		// Every node starts alone. Each pass restarts from the previous partition.
		int[] membership = singletons(graph.n);
		iterations = 0;
		while (iterations < maxIterations) {
			int[] next = iterate(membership);
			if (next == null) return null;
			iterations++;
			// Labels are compared after renumbering, so the same grouping under different ids
			// counts as unchanged and stops the loop.
			boolean same = Arrays.equals(renumber(next), renumber(membership));
			membership = next;
			if (same) {
				break;
			}
		}
		return sortBySize(membership);
	}

	/**
	 * Number of passes completed by the most recent run.
	 */
	public int getIterations() {
		return iterations;
	}

	/**
	 * Gets the modularity of a community structure on the original graph.
	 *
	 * @param membership the communities of every node
	 * @return the modularity
	 */
	public double getModularity(int[] membership) {
		if (totalStrength == 0) return 0.0;
		// Labels must be below n; the labels returned by run always are.
		double[] communities = new double[graph.n];
		for (int i = 0; i < graph.n; i++) {
			communities[membership[i]] += strengths[i];
		}
		double result = 0.0;
		for (int i = 0; i < sources.length; i++) {
			if (membership[sources[i]] == membership[targets[i]]) {
				result += 2.0 * edgeWeights[i] / totalStrength;
			}
		}
		for (double strength : communities) {
			result -= (strength / totalStrength) * (strength / totalStrength);
		}
		return result;
	}

	/**
	 * Returns the labels of the original nodes, or null if cancelled. nodes maps each original
	 * node to its current aggregate node. The loop ends only when moving nodes leaves every
	 * aggregate node in its own community, or when moveNodes reports cancellation.
	 */
	private int[] iterate(int[] start) {
		Graph g = graph;
		int[] nodes = singletons(graph.n);
		int[] membership = renumber(start);
		int communities;
		while (moveNodes(g, membership)) {
			membership = renumber(membership);
			communities = count(membership);
			if (communities == g.n) {
				int[] result = new int[nodes.length];
				for (int i = 0; i < nodes.length; i++) {
					result[i] = membership[nodes[i]];
				}
				return result;
			}
			int[] refined = refine(g, membership, communities);
			if (refined == null) return null;
			int refinedCount = count(refined);
			// If refinement merged nothing, aggregation uses the communities themselves; otherwise
			// the graph would not shrink.
			if (refinedCount == g.n) {
				refined = membership;
				refinedCount = communities;
			}
			// Each refined cluster lies inside one community, so it takes that community as its
			// starting label on the aggregate graph.
			int[] next = new int[refinedCount];
			for (int i = 0; i < g.n; i++) {
				next[refined[i]] = membership[i];
			}
			for (int i = 0; i < nodes.length; i++) {
				nodes[i] = refined[nodes[i]];
			}
			g = aggregate(g, refined, refinedCount);
			membership = next;
		}
		return null;
	}

	/**
	 * Moves nodes greedily until the queue is empty. Returns false only when cancelled, which
	 * leaves membership partly updated.
	 */
	private boolean moveNodes(Graph g, int[] membership) {
		double[] totals = new double[g.n];
		int[] sizes = new int[g.n];
		for (int i = 0; i < g.n; i++) {
			totals[membership[i]] += g.nodeWeights[i];
			sizes[membership[i]]++;
		}
		// A stack of unused labels. They are pushed from high to low, so the lowest free label is
		// popped first.
		int[] empty = new int[g.n];
		int emptyCount = 0;
		for (int i = g.n - 1; i >= 0; i--) {
			if (sizes[i] == 0) {
				empty[emptyCount++] = i;
			}
		}
		int[] queue = shuffled(g.n);
		boolean[] queued = new boolean[g.n];
		Arrays.fill(queued, true);
		int head = 0;
		int length = g.n;
		double[] links = new double[g.n];
		int[] found = new int[g.n];
		int visited = 0;
		while (length > 0) {
			// Cancellation is checked every 4096 visits to keep the check cheap.
			if ((++visited & 0xFFF) == 0 && cancelled.getAsBoolean()) {
				return false;
			}
			int node = queue[head];
			head = (head + 1) % g.n;
			length--;
			queued[node] = false;
			int current = membership[node];
			double nodeWeight = g.nodeWeights[node];
			totals[current] -= nodeWeight;
			if (--sizes[current] == 0) {
				empty[emptyCount++] = current;
			}
			int foundCount = findLinks(g, node, membership, links, found);
			int best = current;
			// Gain of joining a community: the link weight to it minus the resolution times this
			// node's weight times the community's weight. Staying put is the baseline.
			double bestGain = links[current] - resolution * nodeWeight * totals[current];
			// The relative tolerance keeps rounding noise from moving a node back and forth.
			double tolerance = 1e-12 * Math.max(1e-300, Math.abs(bestGain));
			for (int i = 0; i < foundCount; i++) {
				int community = found[i];
				double gain = links[community] - resolution * nodeWeight * totals[community];
				if (gain > bestGain + tolerance) {
					best = community;
					bestGain = gain;
				}
			}
			if (-tolerance > bestGain) {
				// Every option loses, so the node goes to an empty community, where the gain is 0.
				// Removing the node leaves n-1 nodes under n labels, so the stack is not empty
				// here.
				best = empty[emptyCount - 1];
			}
			for (int i = 0; i < foundCount; i++) {
				links[found[i]] = 0.0;
			}
			if (sizes[best] == 0) {
				// A community with size 0 here is the top of the stack, either the one just
				// vacated or the one just taken, so popping removes it.
				emptyCount--;
			}
			sizes[best]++;
			totals[best] += nodeWeight;
			membership[node] = best;
			if (best != current) {
				// Only neighbours outside the new community are requeued. The queued flags keep at
				// most n entries, so the circular buffer of size n cannot overflow.
				for (int i = g.offsets[node]; i < g.offsets[node + 1]; i++) {
					int neighbor = g.neighbors[i];
					if (!queued[neighbor] && membership[neighbor] != best) {
						queued[neighbor] = true;
						queue[(head + length) % g.n] = neighbor;
						length++;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Adds up the weight from node to each neighbouring community. found lists each community
	 * once, at its first edge, so the caller can reset links afterwards.
	 */
	private static int findLinks(Graph g, int node, int[] membership, double[] links, int[] found) {
		int count = 0;
		for (int i = g.offsets[node]; i < g.offsets[node + 1]; i++) {
			int community = membership[g.neighbors[i]];
			if (links[community] == 0.0) {
				found[count++] = community;
			}
			links[community] += g.weights[i];
		}
		return count;
	}

	/**
	 * Splits each community into refined clusters, which start as single nodes. A node may only
	 * join a cluster in its own community, and only while it is still alone. Returns the
	 * renumbered refined labels, or null if cancelled.
	 */
	private int[] refine(Graph g, int[] membership, int communities) {
		double[] communityTotals = new double[communities];
		for (int i = 0; i < g.n; i++) {
			communityTotals[membership[i]] += g.nodeWeights[i];
		}
		int[] refined = singletons(g.n);
		double[] totals = g.nodeWeights.clone();
		boolean[] single = new boolean[g.n];
		Arrays.fill(single, true);
		// Weight from each cluster to the rest of its community; at first this is each node's
		// edges to its community mates.
		double[] external = new double[g.n];
		for (int i = 0; i < g.n; i++) {
			for (int j = g.offsets[i]; j < g.offsets[i + 1]; j++) {
				if (membership[g.neighbors[j]] == membership[i]) {
					external[i] += g.weights[j];
				}
			}
		}
		double[] links = new double[g.n];
		int[] found = new int[g.n];
		double[] gains = new double[g.n];
		int visited = 0;
		for (int node : shuffled(g.n)) {
			if ((++visited & 0xFFF) == 0 && cancelled.getAsBoolean()) {
				return null;
			}
			double nodeWeight = g.nodeWeights[node];
			double communityTotal = communityTotals[membership[node]];
			// Nodes already merged into, or too weakly tied to their community compared with the
			// resolution penalty, stay where they are.
			if (!single[node] || external[node] < resolution * nodeWeight * (communityTotal - nodeWeight)) {
				continue;
			}
			int count = 0;
			for (int i = g.offsets[node]; i < g.offsets[node + 1]; i++) {
				int neighbor = g.neighbors[i];
				if (membership[neighbor] != membership[node]) continue;
				if (links[refined[neighbor]] == 0.0) {
					found[count++] = refined[neighbor];
				}
				links[refined[neighbor]] += g.weights[i];
			}
			double maxGain = 0.0;
			for (int i = 0; i < count; i++) {
				int community = found[i];
				gains[i] = links[community] - resolution * nodeWeight * totals[community];
				// A cluster weakly tied to the rest of its community is ruled out with gain -1.
				if (external[community] < resolution * totals[community] * (communityTotal - totals[community])) {
					gains[i] = -1.0;
				}
				maxGain = Math.max(maxGain, gains[i]);
			}
			double sum = probability(0.0, maxGain);
			for (int i = 0; i < count; i++) {
				if (gains[i] >= 0.0) {
					sum += probability(gains[i], maxGain);
				}
			}
			// A negative choice means the node stays alone. Example: beta 0.01, one cluster with
			// gain 0.02 and staying at gain 0; staying weighs exp(-2) ≈ 0.135 against 1, so the
			// node stays alone about 12% of the time.
			double choice = random.nextDouble() * sum - probability(0.0, maxGain);
			int best = -1;
			for (int i = 0; i < count && choice >= 0; i++) {
				if (gains[i] < 0) continue;
				best = found[i];
				choice -= probability(gains[i], maxGain);
			}
			if (best >= 0) {
				// The edges between the node and the cluster become internal, so they are removed
				// from both sides of the external weight.
				external[best] += external[node] - 2.0 * links[best];
				totals[best] += nodeWeight;
				refined[node] = best;
				single[best] = false;
			}
			for (int i = 0; i < count; i++) {
				links[found[i]] = 0.0;
			}
		}
		return renumber(refined);
	}

	private double probability(double gain, double maxGain) {
		if (gain == maxGain) return 1.0;
		// A beta of 0 or less leaves only the gains equal to the maximum with any chance.
		return beta > 0 ? Math.exp((gain - maxGain) / beta) : 0.0;
	}

	/**
	 * Builds one node per community, whose weight is the sum of its members' weights. Each pair of
	 * communities is emitted once, from the lower label, with the summed weight between them.
	 * Edges inside a community are dropped.
	 */
	private static Graph aggregate(Graph g, int[] membership, int communities) {
		double[] nodeWeights = new double[communities];
		int[] starts = new int[communities + 1];
		for (int i = 0; i < g.n; i++) {
			nodeWeights[membership[i]] += g.nodeWeights[i];
			starts[membership[i] + 1]++;
		}
		for (int i = 0; i < communities; i++) {
			starts[i + 1] += starts[i];
		}
		int[] members = new int[g.n];
		int[] next = Arrays.copyOf(starts, communities);
		for (int i = 0; i < g.n; i++) {
			members[next[membership[i]]++] = i;
		}
		// The original graph has neighbors.length/2 undirected edges, and the merged graph cannot
		// have more.
		int[] sources = new int[g.neighbors.length / 2];
		int[] targets = new int[sources.length];
		double[] weights = new double[sources.length];
		int edges = 0;
		double[] links = new double[communities];
		int[] found = new int[communities];
		for (int community = 0; community < communities; community++) {
			int count = 0;
			for (int m = starts[community]; m < starts[community + 1]; m++) {
				int node = members[m];
				for (int i = g.offsets[node]; i < g.offsets[node + 1]; i++) {
					int other = membership[g.neighbors[i]];
					if (other <= community) continue;
					if (links[other] == 0.0) {
						found[count++] = other;
					}
					links[other] += g.weights[i];
				}
			}
			for (int i = 0; i < count; i++) {
				sources[edges] = community;
				targets[edges] = found[i];
				weights[edges++] = links[found[i]];
				links[found[i]] = 0.0;
			}
		}
		return new Graph(communities, sources, targets, weights, edges, nodeWeights);
	}

	private static int[] singletons(int n) {
		int[] result = new int[n];
		for (int i = 0; i < n; i++) {
			result[i] = i;
		}
		return result;
	}

	/**
	 * Fisher–Yates shuffle using the seeded generator, so each seed gives the same visiting order.
	 */
	private int[] shuffled(int n) {
		int[] result = singletons(n);
		for (int i = n - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int value = result[i];
			result[i] = result[j];
			result[j] = value;
		}
		return result;
	}

	/**
	 * Relabels in order of first appearance, for example [5,2,5,0] becomes [0,1,0,2]. Labels must
	 * be below the array length.
	 */
	private static int[] renumber(int[] membership) {
		int[] numbers = new int[membership.length];
		Arrays.fill(numbers, -1);
		int[] result = new int[membership.length];
		int count = 0;
		for (int i = 0; i < membership.length; i++) {
			if (numbers[membership[i]] < 0) {
				numbers[membership[i]] = count++;
			}
			result[i] = numbers[membership[i]];
		}
		return result;
	}

	/**
	 * Highest label plus one; an empty array gives 0.
	 */
	private static int count(int[] membership) {
		int max = -1;
		for (int community : membership) {
			max = Math.max(max, community);
		}
		return max + 1;
	}

	private static int[] sortBySize(int[] membership) {
		int[] numbered = renumber(membership);
		int[] sizes = new int[count(numbered)];
		for (int community : numbered) {
			sizes[community]++;
		}
		List<Integer> order = new ArrayList<>();
		for (int i = 0; i < sizes.length; i++) {
			order.add(i);
		}
		// List.sort is stable, so communities of equal size keep their first-appearance order.
		order.sort((a, b) -> sizes[b] - sizes[a]);
		int[] ranks = new int[sizes.length];
		for (int i = 0; i < ranks.length; i++) {
			ranks[order.get(i)] = i;
		}
		for (int i = 0; i < numbered.length; i++) {
			numbered[i] = ranks[numbered[i]];
		}
		return numbered;
	}
}
