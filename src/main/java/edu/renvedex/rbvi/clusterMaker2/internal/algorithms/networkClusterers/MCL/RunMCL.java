/*
 * Runs Markov clustering on a CyMatrix and turns the final matrix into node clusters. run executes
 * iterate inside a ForkJoinPool of nThreads, so the parallel streams in MCLMatrix run on that
 * pool. It then maps the connected components of the result to nodes. Iteration stops after
 * number_iterations, once the residual is at most maxResidual, on cancel, or, when
 * forceDecliningResidual is set, when the residual fails to drop. cancel sets a shared flag that
 * both loops poll.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.MCL;

import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.NodeCluster;
import edu.renvedex.rbvi.clusterMaker2.internal.api.CyMatrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;

import org.cytoscape.model.CyNetwork;
import org.cytoscape.model.CyNode;
import org.cytoscape.work.TaskMonitor;

public class RunMCL {

    private final double inflationParameter;
    private final int number_iterations;
    private final double clusteringThresh;
    private final double maxResidual;
    private final boolean forceDecliningResidual;
    private final int nThreads;
    private final CyMatrix distanceMatrix;
    /**
     * Volatile because it is written by cancel or run and read by the pool's worker threads.
     */
    private volatile boolean canceled = false;

	public RunMCL(CyMatrix dMat, double inflationParameter, int num_iterations, double clusteringThresh,
                  double maxResidual, int maxThreads, boolean forceDecliningResidual,TaskMonitor taskMonitor) {
		this.distanceMatrix = dMat;
		this.inflationParameter = inflationParameter;
		this.number_iterations = num_iterations;
		this.clusteringThresh = clusteringThresh;
        this.maxResidual = maxResidual;
		this.forceDecliningResidual = forceDecliningResidual;
		// A non-positive maxThreads means all processors but one, with at least one; 8 processors
		// gives 7.
		if (maxThreads > 0)
			this.nThreads = maxThreads;
		else
			this.nThreads = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);
		taskMonitor.showMessage(TaskMonitor.Level.INFO, "InflationParameter = " +inflationParameter);
		taskMonitor.showMessage(TaskMonitor.Level.INFO, "Iterations = " + num_iterations);
		taskMonitor.showMessage(TaskMonitor.Level.INFO, "Clustering Threshold = " + clusteringThresh);
		taskMonitor.showMessage(TaskMonitor.Level.INFO, "Threads = " + this.nThreads);
		taskMonitor.showMessage(TaskMonitor.Level.INFO, "Matrix info: = " + distanceMatrix.printMatrixInfo());
	}

	public void cancel() {
		canceled = true;
	}

	public List<NodeCluster> run(CyNetwork network, TaskMonitor taskMonitor) {
		long startTime = System.currentTimeMillis();
		ForkJoinPool pool = new ForkJoinPool(nThreads);
		MCLMatrix matrix;
		try {
			// Blocks until iterate finishes; an interrupt while waiting is treated as a cancel.
			matrix = pool.submit(() -> iterate(taskMonitor)).get();
		} catch (InterruptedException e) {
			canceled = true;
			Thread.currentThread().interrupt();
			return null;
		} catch (ExecutionException e) {
			throw new RuntimeException("MCL failed: " + e.getCause().getMessage(), e.getCause());
		} finally {
			pool.shutdown();
		}
		// Columns skipped after a cancel are never filled, so a canceled run returns null instead
		// of reading components.
		if (canceled) {
		    taskMonitor.setStatusMessage("canceled");
			return null;
        }
		taskMonitor.setStatusMessage("Assigning nodes to clusters");
		List<NodeCluster> clusters = getClusters(matrix.getComponents());
		taskMonitor.setStatusMessage("Created " + clusters.size() + " clusters");
        taskMonitor.setStatusMessage("Total runtime = " + (System.currentTimeMillis()-startTime) + "ms");
		// A result with no multi-node cluster is also returned as null.
		return clusters.isEmpty() ? null : clusters;
	}

	private MCLMatrix iterate(TaskMonitor taskMonitor) {
		MCLMatrix state = MCLMatrix.create(distanceMatrix);
		// Starting at 1 lets the first pass run whenever maxResidual is below 1; a NaN comparison
		// also stops the loop.
		double residual = 1D;
		for (int iteration = 0; iteration < number_iterations; iteration++) {
			if (!(residual > maxResidual)) {
				break;
			}
			if (canceled) {
				break;
			}
			long t = System.currentTimeMillis();
			taskMonitor.setProgress((double) iteration / number_iterations);
			taskMonitor.setStatusMessage("Iteration: "+(iteration+1));
			state = state.iterate(inflationParameter, clusteringThresh, () -> canceled);
			if (canceled)
				break;
			double newResidual = state.getResidual();
			// A residual that stays level or rises ends the loop, but the state just computed is
			// still returned.
			if (forceDecliningResidual && newResidual >= residual)
				break;
			residual = newResidual;
			taskMonitor.showMessage(TaskMonitor.Level.INFO, "Iteration "+(iteration+1)+" took "+(System.currentTimeMillis()-t)+"ms.  Residual="+residual);
		}
		return state;
	}

	private List<NodeCluster> getClusters(int[] components) {
		// Keying by root in a TreeMap keeps equal-size clusters in ascending root order through
		// the stable sort below.
		Map<Integer, List<CyNode>> members = new TreeMap<>(); // Cluster number -> CyNodes in that cluster
		for (int i = 0; i < components.length; i++)
			members.computeIfAbsent(components[i], k -> new ArrayList<>()).add(distanceMatrix.getRowNode(i));

		List<NodeCluster> clusters = new ArrayList<>();
		for (List<CyNode> nodes : members.values()) {
			// Singleton components are dropped.
			if (nodes.size() > 1)
				clusters.add(new NodeCluster(nodes));
		}
		// Largest clusters first
		clusters.sort((c1,c2) -> Integer.compare(c2.size(),c1.size()));
		// Cluster numbers start at 1, in size order.
		for (int i = 0; i < clusters.size(); i++)
			clusters.get(i).setClusterNumber(i + 1);
		return clusters;
	}

}
