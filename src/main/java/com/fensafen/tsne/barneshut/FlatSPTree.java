/*
 * Builds a space-partitioning tree over flat row-major point coordinates, with 2^dimension
 * children per cell, held in parallel arrays indexed by cell number. The constructor centers the
 * root on the per-dimension mean, sizes it to cover every point, then inserts the points one by
 * one. Insertion updates the count and center of mass of each cell on the way down and splits
 * occupied leaves. Search then walks the finished tree Barnes-Hut style to sum repulsive forces
 * and the kernel total for one point.
 */
package com.fensafen.tsne.barneshut;

import java.util.Arrays;

class FlatSPTree {

	private static final double MIN_SCALE = 2.842170943040401E-14;
	private final int dimension;
	private final int noChildren;
	private final double[] data;
	private final double[] rootWidth;
	private int cells;
	private double[] centerOfMass;
	private double[] center;
	private double[] scale;
	private double[] maxWidth;
	private int[] size;
	private int[] point;
	/**
	 * Holds the first of a cell's consecutive child cells; 0 marks a leaf, which is unambiguous
	 * because cell 0 is the root and children always start at 1 or later.
	 */
	private int[] children;

	FlatSPTree(int dimension, double[] data, int n) {
		this.cells = 1;
		this.dimension = dimension;
		this.data = data;
		this.noChildren = 1 << dimension;
		this.rootWidth = new double[dimension];
		// Initial room for 4n cells plus one extra split; subdivide doubles the arrays when this
		// runs out.
		final int capacity = 4 * n + this.noChildren + 1;
		this.centerOfMass = new double[capacity * dimension];
		this.center = new double[capacity * dimension];
		this.scale = new double[capacity];
		this.maxWidth = new double[capacity];
		this.size = new int[capacity];
		this.point = new int[capacity];
		this.children = new int[capacity];

		for (int d = 0; d < dimension; d++) {
			double min = Double.POSITIVE_INFINITY;
			double max = Double.NEGATIVE_INFINITY;
			double mean = 0;
			for (int i = 0; i < n; i++) {
				double val = data[i * dimension + d];
				mean += val;
				min = Math.min(min, val);
				max = Math.max(max, val);
			}
			mean /= n;
			this.center[d] = mean;
			// Half-width from the mean to the farther extreme, padded so that points at an extreme
			// stay inside; values 0, 1, 5 give mean 2 and width 3+1e-5.
			this.rootWidth[d] = Math.max(max - mean, mean - min) + 1e-5;
			this.maxWidth[0] = Math.max(this.maxWidth[0], this.rootWidth[d]);
		}

		this.scale[0] = 1.0;
		for (int i = 0; i < n; i++) {
			insert(i);
		}
	}

	private void insert(int index) {
		int cell = 0;

		while (true) {
			if (this.children[cell] == 0) {
				if (this.size[cell] == 0) {
					this.point[cell] = index;
				}
				// An occupied leaf keeps further points without splitting when it is already tiny
				// or when they duplicate its stored point, so identical points cannot cause
				// endless subdivision.
				if (this.size[cell] == 0 || this.scale[cell] < MIN_SCALE || isSame(this.point[cell], index)) {
					add(cell, index, 1);
					return;
				} else {
					subdivide(cell);
				}
			}
			// Internal cells count every point that passes through them, so each cell's size and
			// center of mass cover its whole subtree.
			add(cell, index, 1);
			cell = getChild(cell, index);
		}
	}

	private void subdivide(int cell) {
		if (this.cells + this.noChildren > this.scale.length) {
			int capacity = 2 * this.scale.length;
			this.centerOfMass = Arrays.copyOf(this.centerOfMass, capacity * this.dimension);
			this.center = Arrays.copyOf(this.center, capacity * this.dimension);
			this.scale = Arrays.copyOf(this.scale, capacity);
			this.maxWidth = Arrays.copyOf(this.maxWidth, capacity);
			this.size = Arrays.copyOf(this.size, capacity);
			this.point = Arrays.copyOf(this.point, capacity);
			this.children = Arrays.copyOf(this.children, capacity);
		}
		for (int i = 0; i < this.noChildren; i++) {
			int childcell = this.cells + i;
			this.scale[childcell] = this.scale[cell] / 2;
			this.maxWidth[childcell] = this.maxWidth[cell] / 2;
			for (int d = 0; d < this.dimension; d++) {
				// Scale halves per level, so the child's center moves from the parent's by half
				// the parent's half-width; bit d of i selects the lower side, matching getChild.
				double delta = this.rootWidth[d] * this.scale[childcell];
				this.center[childcell * this.dimension + d] =
						this.center[cell * this.dimension + d] + (((i >> d) & 1) == 1 ? -delta : delta);
			}
		}
		this.children[cell] = this.cells;
		this.cells += this.noChildren;

		// A leaf that splits holds only copies of point[cell], so all size[cell] of them move
		// together into the one child containing that point.
		int selfCell = getChild(cell, this.point[cell]);
		this.point[selfCell] = this.point[cell];
		add(selfCell, this.point[cell], this.size[cell]);
	}

	private void add(int cell, int index, int count) {
		int oldSize = this.size[cell];
		this.size[cell] += count;
		for (int d = 0; d < this.dimension; d++) {
			int i = cell * this.dimension + d;
			// Running mean update; a center of mass of 1.0 over 2 points plus a point at 4.0 gives
			// (2+4)/3=2.0.
			this.centerOfMass[i] = (this.centerOfMass[i] * oldSize + this.data[index * this.dimension + d] * count)
					/ this.size[cell];
		}
	}

	private int getChild(int cell, int index) {
		int child = this.children[cell];
		for (int d = 0; d < this.dimension; d++) {
			if (this.data[index * this.dimension + d] < this.center[cell * this.dimension + d]) {
				// Bit d is set when the point lies below the cell center in dimension d; in 2D,
				// below only in dimension 0 picks offset 1.
				child += (1 << d);
			}
		}
		return child;
	}

	private boolean isSame(int i, int j) {
		for (int d = 0; d < this.dimension; d++) {
			if (this.data[i * this.dimension + d] != this.data[j * this.dimension + d]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Used to prevent re-allocation of search stack
	 */
	class Search {
		private int[] stack;
		private final double[] difference = new double[dimension];

		{
			// Each Search owns its stack and difference buffer, so concurrent traversals need
			// separate instances.
			this.stack = new int[64 * noChildren];
		}

		/**
		 * Computes the negative forces
		 */
		double computeNonEdgeForces(int index, double barnesHutAngle, double[] force) {
			// Make sure that we spend no time on empty nodes or self-interactions
			int self = 0;
			// Finds the leaf holding the point so that its own contribution can be subtracted
			// below.
			while (children[self] != 0) {
				self = getChild(self, index);
			}

			double sumQ = 0.0;
			int depth = 0;
			// Non-recursive implementation of NonEdgeForces
			this.stack[depth++] = 0;
			while (depth > 0) {
				// Take next cell from the stack
				int cell = this.stack[--depth];
				// Do not compute forces if the cell is empty or the index corresponds to itself
				int effectiveSize = cell == self ? size[cell] - 1 : size[cell];
				if (effectiveSize == 0) {
					continue;
				}

				double deltaSquared = 0.0;
				for (int d = 0; d < dimension; d++) {
					difference[d] = data[index * dimension + d] - centerOfMass[cell * dimension + d];
					deltaSquared += difference[d] * difference[d];
				}

				// Check whether we can use this node as a "summary" or we need to descend more
				if (children[cell] == 0
						|| ((maxWidth[cell] * maxWidth[cell]) < (barnesHutAngle * barnesHutAngle * deltaSquared))) {
					double mult = 1.0 / (1.0 + deltaSquared);
					double qcal = effectiveSize * mult;
					sumQ += qcal;
					// sumQ gains size·q while the force gains size·q²·difference; the force array
					// is added to, so the caller supplies its starting values.
					qcal *= mult;
					for (int d = 0; d < dimension; d++) {
						force[d] += qcal * difference[d];
					}
				} else {
					// Push the children onto the stack
					for (int i = 0; i < noChildren; i++) {
						this.stack[depth++] = children[cell] + i;
					}
				}
			}
			return sumQ;
		}
	}
}
