/*
 * Contract for producing an embedding from a configuration while reporting progress, with abort
 * support.
 */
package com.fensafen.tsne;

import com.fensafen.tsne.barneshut.TSneConfiguration;

import org.cytoscape.work.TaskMonitor;

public interface TSne {
  double[][] tsne(TSneConfiguration config, TaskMonitor taskMonitor);

  void abort();

  class R {
    double[][] P;
    double[] beta;
    double H;
  }
}
