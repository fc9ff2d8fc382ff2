/*
 * Computes a two-dimensional embedding of the rows of a numeric matrix. run() finds each row's
 * nearest rows by brute force in parallel and turns their distances into fuzzy membership weights.
 * It merges these one-sided neighbor lists into a single two-way edge list, starts the layout from
 * the first two principal components, and refines it by stochastic gradient descent with a curve
 * fitted from minDist. The cancel supplier is checked after the neighbor search and at each epoch,
 * and a null return means cancelled; progress reports 0.1 after the neighbor search and reaches
 * 1.0 at the last epoch.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms.dimensionalityReduction.umapLocal;

import static java.lang.Math.*;

import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleConsumer;
import java.util.stream.IntStream;

public class RunUMAP {
  private static final int DIMENSIONS = 2;
  private static final int NEGATIVE_SAMPLES = 5;
  private static final double MAX_GRADIENT = 4;

  public enum Metric {
    EUCLIDEAN("euclidean"),
    MANHATTAN("manhattan"),
    CHEBYSHEV("chebyshev"),
    COSINE("cosine"),
    CORRELATION("correlation");

    private final String name;

    private Metric(String name) {
      this.name = name;
    }

    public String toString() {
      return name;
    }

    double distance(double[] a, double[] b) {
      double result = 0;
      switch (this) {
        case MANHATTAN:
          for (int i = 0; i < a.length; i++) result += abs(a[i] - b[i]);
          return result;
        case CHEBYSHEV:
          for (int i = 0; i < a.length; i++) result = max(result, abs(a[i] - b[i]));
          return result;
        case EUCLIDEAN:
          for (int i = 0; i < a.length; i++) result += (a[i] - b[i]) * (a[i] - b[i]);
          return sqrt(result);
        default:
          // Cosine and correlation distances, assuming pre-normalized rows
          for (int i = 0; i < a.length; i++) result += a[i] * b[i];
          // The dot product of two unit rows can round slightly above 1, so the distance is
          // clamped at 0; a zero row gives distance 1 to every row.
          return max(0, 1 - result);
      }
    }
  }

  // Parameters
  private final double[][] data;
  private final int neighbors;
  private final double minDist;
  private final Metric metric;
  private final int epochs;
  private final Random random;
  private final BooleanSupplier cancelled;
  private final DoubleConsumer progress;

  public RunUMAP(
      double[][] data,
      int neighbors,
      double minDist,
      Metric metric,
      int epochs,
      long seed,
      BooleanSupplier cancelled,
      DoubleConsumer progress) {
    // Cosine and correlation work on normalized copies of the rows, and correlation also centers
    // each row first; the other metrics keep the caller's array as given.
    this.data = metric == Metric.COSINE || metric == Metric.CORRELATION ? normalizeRows(data, metric == Metric.CORRELATION) : data;
    // The neighbor count includes the point itself, so each point keeps neighbors - 1 other rows;
    // with 3 rows and 15 requested neighbors, the count becomes 3 and each point keeps 2.
    this.neighbors = min(neighbors, data.length);
    this.minDist = minDist;
    this.metric = metric;
    // An epoch count of 0 or less picks a default: 500 epochs for up to 10000 rows, and 200 above
    // that.
    this.epochs = epochs > 0 ? epochs : data.length <= 10000 ? 500 : 200;
    this.random = new Random(seed);
    this.cancelled = cancelled;
    this.progress = progress;
  }

  public double[][] run() {
    int n = data.length;
    if (n < 3) throw new IllegalArgumentException("UMAP needs at least 3 nodes");

    // Find neighbors and compute memberships
    int[][] indices = new int[n][];
    double[][] weights = new double[n][];

    // Each point writes only its own slots of indices and weights, so this parallel loop needs no
    // locking; slots skipped after a cancel stay null, but the cancel check below returns before
    // they are read.
    IntStream.range(0, n)
        .parallel()
        .forEach(
            point -> {
              if (cancelled.getAsBoolean()) return;
              double[] distances = new double[neighbors - 1];
              indices[point] = findNeighbors(point, distances);
              // getMemberships receives the full neighbor count k, while the distances array holds
              // only k - 1 entries.
              weights[point] = getMemberships(distances, neighbors);
            });

    if (cancelled.getAsBoolean()) return null;
    progress.accept(0.1);

    // Merge the local neighborhoods
    var edges = combine(indices, weights);

    // Initial layout and parameters
    double[] y = getInitialLayout();
    double[] ab = fitCurve(minDist);

    if (!optimize(y, edges, ab[0], ab[1])) return null;

    double[][] result = new double[n][];
    // The layout is one flat array with x of point i at 2i and y at 2i + 1; this splits it into
    // one pair per point.
    for (int i = 0; i < n; i++) result[i] = Arrays.copyOfRange(y, i * DIMENSIONS, (i + 1) * DIMENSIONS);
    return result;
  }

  /**
   * Keeps the distances.length closest other rows in ascending order by insertion into a fixed
   * buffer. Until the buffer is full, each row is appended and shifted down. After that, a row
   * enters only if it beats the current worst, and it overwrites the last slot. Example with a
   * buffer of 2 holding [1, 3]: distance 2 replaces 3 and shifts to give [1, 2]. The strict
   * comparison keeps the lower index first on ties. Each call scans every row, so the whole search
   * costs O(n²) distance evaluations.
   */
  private int[] findNeighbors(int point, double[] distances) {
    int[] result = new int[distances.length];
    int count = 0;
    for (int i = 0; i < data.length; i++) {
      if (i == point) continue;
      double distance = metric.distance(data[point], data[i]);
      if (count != result.length || count != 0 && distance < distances[count - 1]) {
        int slot = count < result.length ? count++ : count - 1;
        int j = slot;
        while (j > 0 && distances[j - 1] > distance) {
          distances[j] = distances[j - 1];
          result[j] = result[j - 1];
          j--;
        }
        distances[j] = distance;
        result[j] = i;
      }
    }
    return result;
  }

  // Fuzzy membership weights
  static double[] getMemberships(double[] distances, int k) {
    double target = log(k) / log(2), nearest = 0, mean = 0;
    for (double distance : distances) {
      if (nearest == 0.0) nearest = distance;
      mean += distance / k;
    }

    double low = 0, high = Double.POSITIVE_INFINITY, scale = 1;
    for (int n = 0; n < 64; n++) {
      double total = 0;
      for (double distance : distances) {
        total += distance > nearest ? exp(-(distance - nearest) / scale) : 1;
      }
      if (abs(total - target) < 1E-5) break;
      if (total > target) {
        high = scale;
        scale = (low + high) / 2;
      } else {
        low = scale;
        scale = Double.isInfinite(high) ? scale * 2 : (low + high) / 2;
      }
    }
    scale = max(scale, 0.001 * mean);

    double[] result = new double[distances.length];
    for (int i = 0; i < result.length; i++) {
      // The scale == 0 test avoids dividing by zero, for example when every distance is zero and
      // each weight is 1.
      result[i] = distances[i] <= nearest || scale == 0 ? 1 : exp(-(distances[i] - nearest) / scale);
    }
    return result;
  }

  /**
   * A growable set of parallel arrays, where count entries are valid; when full, the capacity
   * grows to 2 * count + 16.
   */
  static class Edges {
    int count = 0;
    int[] from;
    int[] to;
    double[] weights;

    void add(int i, int j, double weight) {
      if (count == from.length) {
        int size = 2 * count + 16;
        from = Arrays.copyOf(from, size);
        to = Arrays.copyOf(to, size);
        weights = Arrays.copyOf(weights, size);
      }
      from[count] = i;
      to[count] = j;
      weights[count++] = weight;
    }
  }

  // Combine local memberships into a single fuzzy graph
  static Edges combine(int[][] indices, double[][] weights) {
    int n = indices.length;
    int[] starts = new int[n + 1];
    for (int[] row : indices) for (int j : row) starts[j + 1]++;
    for (int i = 0; i < n; i++) starts[i + 1] += starts[i];

    int[] next = Arrays.copyOf(starts, n);
    int[] others = new int[starts[n]];
    double[] otherWeights = new double[starts[n]];
    for (int i = 0; i < n; i++) {
      for (int k = 0; k < indices[i].length; k++) {
        others[next[indices[i][k]]] = i;
        otherWeights[next[indices[i][k]]++] = weights[i][k];
      }
    }

    var edges = new Edges();
    edges.from = new int[1 + 3 * starts[n] / 2];
    edges.to = new int[edges.from.length];
    edges.weights = new double[edges.from.length];

    // reverse and isNeighbor are scratch arrays cleared after each point, so the work grows with
    // the number of edges rather than n².
    double[] reverse = new double[n];
    boolean[] isNeighbor = new boolean[n];
    for (int i = 0; i < n; i++) {
      for (int k = starts[i]; k < starts[i + 1]; k++) reverse[others[k]] = otherWeights[k];
      for (int k = 0; k < indices[i].length; k++) {
        int j = indices[i][k];
        isNeighbor[j] = true;
        edges.add(i, j, weights[i][k] + reverse[j] - weights[i][k] * reverse[j]);
      }
      for (int k = starts[i]; k < starts[i + 1]; k++) {
        if (!isNeighbor[others[k]]) edges.add(i, others[k], otherWeights[k]);
      }
      for (int k = starts[i]; k < starts[i + 1]; k++) reverse[others[k]] = 0;
      for (int j : indices[i]) isNeighbor[j] = false;
    }
    return edges;
  }

  // Initial layout from the first two principal components
  private double[] getInitialLayout() {
    int n = data.length, columns = data[0].length;
    double[] means = new double[columns];
    for (double[] row : data) for (int j = 0; j < columns; j++) means[j] += row[j] / n;

    double[][] components = new double[DIMENSIONS][];
    double[] y = new double[n * DIMENSIONS];
    double max = 0;
    for (int c = 0; c < DIMENSIONS && c < columns; c++) {
      // Orthogonal iteration towards the leading principal component
      double[] v = new double[columns];
      for (int j = 0; j < columns; j++) v[j] = random.nextGaussian();
      double[] scores = new double[n];
      for (int i = 0; i < 100; i++) {
        removeComponents(v, components, c);
        // A vector that vanishes after the earlier components are removed ends the iteration and
        // leaves its scores at zero.
        if (normalize(v) == 0) break;
        final var current = v;
        IntStream.range(0, n)
            .parallel()
            .forEach(
                row -> {
                  double sum = 0;
                  for (int j = 0; j < columns; j++) sum += (data[row][j] - means[j]) * current[j];
                  scores[row] = sum;
                });
        double[] product = new double[columns];
        for (int row = 0; row < n; row++) {
          for (int j = 0; j < columns; j++) product[j] += scores[row] * (data[row][j] - means[j]);
        }
        double[] previous = v.clone();
        v = product;
        removeComponents(v, components, c);
        if (normalize(v) == 0) break;
        double same = 0;
        for (int j = 0; j < columns; j++) same += v[j] * previous[j];
        // The abs allows sign flips between steps; the loop stops when the direction changes by
        // less than 1e-10, or after 100 steps.
        if (1 - abs(same) < 1e-10) break;
      }
      components[c] = v;
      for (int i = 0; i < n; i++) {
        y[i * DIMENSIONS + c] = scores[i];
        max = max(max, abs(scores[i]));
      }
    }
    for (int i = 0; i < y.length; i++) {
      y[i] = (max > 0 ? y[i] * 10 / max : 0) + 1E-4 * random.nextGaussian();
    }
    return y;
  }

  /**
   * Subtracts the projection onto each of the first count components; this requires those
   * components to be unit length.
   */
  private static void removeComponents(double[] v, double[][] components, int count) {
    for (int c = 0; c < count; c++) {
      double product = 0;
      for (int j = 0; j < v.length; j++) product += v[j] * components[c][j];
      for (int j = 0; j < v.length; j++) v[j] -= product * components[c][j];
    }
  }

  private static double normalize(double[] v) {
    double length = 0;
    for (double value : v) length += value * value;
    length = sqrt(length);
    // Vectors shorter than 1e-100 are left unchanged and report length 0, which callers treat as
    // degenerate.
    if (length < 1E-100) return 0;
    for (int j = 0; j < v.length; j++) v[j] /= length;
    return length;
  }

  private static double[][] normalizeRows(double[][] data, boolean center) {
    double[][] result = new double[data.length][];
    for (int i = 0; i < data.length; i++) {
      result[i] = data[i].clone();
      if (center) {
        double mean = 0;
        for (double value : data[i]) mean += value / data[i].length;
        for (int j = 0; j < data[i].length; j++) result[i][j] -= mean;
      }
      normalize(result[i]);
    }
    return result;
  }

  // Fit a, b parameters for smooth approximation of membership curve
  static double[] fitCurve(double minDist) {
    double a = 1, b = 1, lambda = 1E-3, error = curveError(a, b, minDist);
    for (int i = 0; i < 500 && lambda < 1E12; i++) {
      double aa = 0, ab = 0, bb = 0, ga = 0, gb = 0;
      for (int k = 1; k < 300; k++) {
        double x = 3.0 * k / 299.0;
        double power = pow(x, 2 * b);
        double value = 1 / (1 + a * power);
        double residual = curveTarget(x, minDist) - value;
        double da = -power * value * value;
        double db = -2 * a * log(x) * power * value * value;
        aa += da * da;
        ab += da * db;
        bb += db * db;
        ga += da * residual;
        gb += db * residual;
      }
      // This solves the 2×2 damped normal equations by Cramer's rule; only the diagonal is damped.
      double m = aa * (1 + lambda), q = bb * (1 + lambda), determinant = m * q - ab * ab;
      double nextA = a + (q * ga - ab * gb) / determinant;
      double nextB = b + (m * gb - ab * ga) / determinant;
      // A step that makes a or b non-positive is rejected by giving it infinite error.
      double nextError = nextA <= 0 || nextB <= 0 ? Double.POSITIVE_INFINITY : curveError(nextA, nextB, minDist);
      if (nextError < error) {
        boolean done = error - nextError < 1E-14 * error;
        a = nextA;
        b = nextB;
        error = nextError;
        lambda /= 10;
        if (done) break;
      } else {
        lambda *= 10;
      }
    }
    return new double[] {a, b};
  }

  private static double curveTarget(double x, double minDist) {
    return x < minDist ? 1 : exp(-(x - minDist));
  }

  private static double curveError(double a, double b, double minDist) {
    double error = 0;
    for (int k = 1; k < 300; k++) {
      double x = 3.0 * k / 299.0;
      double residual = curveTarget(x, minDist) - 1 / (1 + a * pow(x, 2 * b));
      error += residual * residual;
    }
    return error;
  }

  // Stochastic gradient descent of the edge and negative-sampling objective
  private boolean optimize(double[] y, Edges edges, double a, double b) {
    int n = data.length;
    double maxWeight = 0;
    for (int i = 0; i < edges.count; i++) maxWeight = max(maxWeight, edges.weights[i]);
    double[] interval = new double[edges.count];
    double[] next = new double[edges.count];
    for (int i = 0; i < edges.count; i++) {
      interval[i] = maxWeight / edges.weights[i];
      next[i] = interval[i];
    }

    for (int epoch = 0; epoch < epochs; epoch++) {
      if (cancelled.getAsBoolean()) return false;
      double rate = 1 - (double) epoch / epochs;
      for (int e = 0; e < edges.count; e++) {
        if (next[e] > epoch) continue;
        next[e] += interval[e];
        int i = edges.from[e] * DIMENSIONS, j = edges.to[e] * DIMENSIONS;
        double dx = y[i] - y[j], dy = y[i + 1] - y[j + 1], distance = dx * dx + dy * dy;
        if (distance > 0) {
          double power = pow(distance, b);
          double gradient = -2 * a * b * power / (distance * (1 + a * power));
          double moveX = rate * clip(gradient * dx), moveY = rate * clip(gradient * dy);
          y[i] += moveX;
          y[i + 1] += moveY;
          y[j] -= moveX;
          y[j + 1] -= moveY;
        }
        for (int s = 0; s < NEGATIVE_SAMPLES; s++) {
          int k = random.nextInt(n) * DIMENSIONS;
          if (k == i) continue;
          dx = y[i] - y[k];
          dy = y[i + 1] - y[k + 1];
          distance = dx * dx + dy * dy;
          if (distance == 0) continue;
          // The 0.001 added to the squared distance bounds the repulsion when two points nearly
          // coincide.
          double gradient = 2 * b / ((0.001 + distance) * (1 + a * pow(distance, b)));
          y[i] += rate * clip(gradient * dx);
          y[i + 1] += rate * clip(gradient * dy);
        }
      }
      progress.accept(0.1 + 0.9 * (epoch + 1) / epochs);
    }
    return true;
  }

  private static double clip(double value) {
    return max(-MAX_GRADIENT, min(MAX_GRADIENT, value));
  }
}
