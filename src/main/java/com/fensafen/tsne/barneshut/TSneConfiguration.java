/*
 * The settings of one t-SNE run: the input rows, the number of output dimensions, the perplexity,
 * the most iterations, and the Barnes-Hut angle theta, where 0 asks for the exact gradient.
 */
package com.fensafen.tsne.barneshut;

public class TSneConfiguration {
	private final double[][] xin;
	private final int outputDims;
	private final double perplexity;
	private final int maxIter;
	private final double theta;

	public TSneConfiguration(double[][] xin, int outputDims, double perplexity, int maxIter, double theta) {
		this.xin = xin;
		this.outputDims = outputDims;
		this.perplexity = perplexity;
		this.maxIter = maxIter;
		this.theta = theta;
	}

	public double[][] getXin() { return xin; }
	public int getOutputDims() { return outputDims; }
	public double getPerplexity() { return perplexity; }
	public int getMaxIter() { return maxIter; }
	public double getTheta() { return theta; }
}
