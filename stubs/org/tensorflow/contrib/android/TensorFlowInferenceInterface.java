// Stand-in for TensorFlow's Android inference interface: it does not execute the graph;
// run() derives "o1/Sigmoid" from the fed "i1" as a simple foreground estimate.
package org.tensorflow.contrib.android;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class TensorFlowInferenceInterface {
    private static final int SIDE = 96, IN_CHANNELS = 3, CHANNELS = 8;
    private static final double STEEPNESS = 16, THRESHOLD = 0.2;
    private final byte[] graph;
    private final Map<String, float[]> tensors = new HashMap<>();

    public TensorFlowInferenceInterface(InputStream graph) {
        try {
            this.graph = graph.readAllBytes();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The dims are ignored, unlike TensorFlow, which shapes the tensor by them.
     */
    public void feed(String inputName, float[] src, long... dims) {
        tensors.put(inputName, src.clone());
    }

    /**
     * The output names and the stats flag are ignored: only "o1/Sigmoid" is ever written, and only
     * from an "i1" of at least 96×96×3 floats.
     */
    public void run(String[] outputNames, boolean enableStats) {
        float[] in = tensors.get("i1");
        if (in == null || in.length < SIDE * SIDE * IN_CHANNELS) {
            return;
        }
        double[] mean = new double[IN_CHANNELS];
        int count = 0;
        for (int y = 0; y < SIDE; y++) {
            for (int x = 0; x < SIDE; x++) {
                if (y == 0 || x == 0 || y == SIDE - 1 || x == SIDE - 1) {
                    for (int c = 0; c < IN_CHANNELS; c++) {
                        mean[c] += in[(y * SIDE + x) * IN_CHANNELS + c];
                    }
                    count++;
                }
            }
        }
        float[] out = new float[SIDE * SIDE * CHANNELS];
        for (int i = 0; i < SIDE * SIDE; i++) {
            double sq = 0;
            for (int c = 0; c < IN_CHANNELS; c++) {
                double diff = in[i * IN_CHANNELS + c] - mean[c] / count;
                sq += diff * diff;
            }
            float v = (float) (1 / (1 + Math.exp(-STEEPNESS * (Math.sqrt(sq) - THRESHOLD))));
            for (int ch = 0; ch < CHANNELS; ch++) {
                out[i * CHANNELS + ch] = v;
            }
        }
        tensors.put("o1/Sigmoid", out);
    }

    public void fetch(String outputName, float[] dst) {
        float[] src = tensors.get(outputName);
        if (src != null) {
            System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
        }
    }

    public void close() {
        tensors.clear();
    }
}
