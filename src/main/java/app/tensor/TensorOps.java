/*
 * Numeric kernels over Tensor objects. Each one reads sizes with dim() and indexes the row-major
 * float array from data() by hand. conv1d and maxPool1d take and return [batch, length, channels]
 * tensors, and addBiasInPlace adds a per-channel bias to such a tensor. flatten reshapes a tensor
 * to two dimensions, and linear and transpose2d work on matrices. reluInPlace, addBiasInPlace and
 * flatten change their argument; the other methods return a new tensor.
 */
package app.tensor;

final class TensorOps {

  /*
   * Dense linear layer: output[r][m] = Σ_c input[r][c] * weights[c * colsOut + m],
   * followed by adding the bias to each output row.
   */
  static Tensor linear(Tensor input, Tensor weights, Tensor bias) {
    int rowsIn = input.dim(0);
    int biasLength = bias.dim(0);
    int colsIn = weights.dim(0);
    int colsOut = weights.dim(1);
    Tensor output = new Tensor(new int[] { rowsIn, colsOut });

    float[] inputData = input.data();
    float[] weightsData = weights.data();
    float[] outputData = output.data();

    for (int row = 0; (row < rowsIn); row++) {
      for (int col = 0; (col < colsOut); col++) {
        // Zeroing first keeps the running sum independent of whatever the new tensor starts with.
        outputData[row * colsOut + col] = 0;
        for (int k = 0; (k < colsIn); k++)
          outputData[row * colsOut + col] +=
            inputData[row * colsIn + k] * weightsData[k * colsOut + col];
      }
    }

    // The bias is added only after all sums are complete, so the zeroing above cannot discard it.
    float[] biasData = bias.data();
    for (int row = 0; (row < rowsIn); row++)
      for (int col = 0; (col < biasLength); col++)
        outputData[row * biasLength + col] += biasData[col];
    return output;
  }

  /**
   * Requires a rank-3 tensor. Bias entry i2 is added to every position whose last index is i2, so
   * bias needs at least dim(2) values.
   */
  static void addBiasInPlace(Tensor tensor, Tensor bias) {
    int d0 = tensor.dim(0);
    int d1 = tensor.dim(1);
    int d2 = tensor.dim(2);
    float[] data = tensor.data();
    float[] biasData = bias.data();

    for (int i0 = 0; (i0 < d0); i0++)
      for (int i1 = 0; (i1 < d1); i1++)
        for (int i2 = 0; (i2 < d2); i2++)
          data[i0 * d1 * d2 + i1 * d2 + i2] += biasData[i2];
  }

  /*
   * 1-D convolution, channels last, "valid" padding, no dilation, stride 1.
   *   out[b][t][m]  = sum_{k, c}  in[b][t + k][c] * kernel[k][c][m]
   */
  static Tensor conv1d(Tensor input, Tensor kernel) {
    int batchSize = input.dim(0);
    int inputLength = input.dim(1);
    int channelsIn = input.dim(2);
    int kernelSize = kernel.dim(0);
    int outputLength = inputLength - kernelSize + 1;
    int channelsOut = kernel.dim(2);
    Tensor output = new Tensor(new int[] { batchSize, outputLength, channelsOut });

    float[] inputData = input.data();
    float[] outputData = output.data();
    float[] kernelData = kernel.data();

    for (int b = 0; (b < batchSize); b++)
      for (int m = 0; (m < channelsOut); m++)
        for (int t = 0; (t < outputLength); t++) {
          // Reset before accumulating over all kernel taps and input channels for this one output
          // cell.
          outputData[b * outputLength * channelsOut + t * channelsOut + m] = 0;
          for (int k = 0; (k < kernelSize); k++)
            for (int c = 0; (c < channelsIn); c++)
              outputData[b * outputLength * channelsOut + t * channelsOut + m] +=
                inputData[b * inputLength * channelsIn + (t + k) * channelsIn + c] *
                kernelData[k * channelsIn * channelsOut + c * channelsOut + m];
        }
    return output;
  }

  /**
   * Example: shape [4, 5, 6] becomes [4, 30]. A tensor of rank 0 or 1 is left untouched.
   */
  static void flatten(Tensor tensor)
  /* Keeps the first dimension and collapses all further dimensions into one. */
  {
    if (1 < tensor.rank()) {
      int productOfRemainingDimensions = 1;

      for (int dim = 1; (dim < tensor.rank()); dim++)
        productOfRemainingDimensions *= tensor.dim(dim);
      {
        int[] newShape = new int[2];

        for (int i = 0; (i < 1); i++)
          newShape[i] = tensor.dim(i);
        newShape[1] = productOfRemainingDimensions;
        tensor.reshape(newShape);
      }
    }
  }

  static Tensor maxPool1d(Tensor input, int windowSize)
  /* 1-D max pool with stride 1 (valid mode): out[b][t][c] = max_{k} in[b][t + k][c]. */
  {
    int batchSize = input.dim(0);
    int inputLength = input.dim(1);
    int channelsIn = input.dim(2);
    int outputLength = inputLength - windowSize + 1;
    Tensor output = new Tensor(new int[] { batchSize, outputLength, channelsIn });

    float[] inputData = input.data();
    float[] outputData = output.data();

    for (int b = 0; (b < batchSize); b++)
      for (int c = 0; (c < channelsIn); c++)
        for (int t = 0; (t < outputLength); t++) {
          // Starting from negative infinity lets the first window value always replace it. A NaN
          // input propagates through Math.max.
          outputData[b * outputLength * channelsIn + t * channelsIn + c] = Float.NEGATIVE_INFINITY;
          for (int k = 0; (k < windowSize); k++)
            outputData[b * outputLength * channelsIn + t * channelsIn + c] =
              Math.max(
                outputData[b * outputLength * channelsIn + t * channelsIn + c],
                inputData[b * inputLength * channelsIn + (t + k) * channelsIn + c]);
        }
    return output;
  }

  /**
   * NaN entries are kept, because NaN < 0 is false.
   */
  static void reluInPlace(Tensor tensor) {
    float[] data = tensor.data();

    for (int i = 0; (i < data.length); i++)
      if (data[i] < 0)
        data[i] = 0;
  }

  /**
   * Example: [2, 3] becomes [3, 2], and input index 2, which is element (0, 2), moves to 2*2+0=4.
   */
  static Tensor transpose2d(Tensor tensor) {
    int rows = tensor.dim(0);
    int cols = tensor.dim(1);
    Tensor output = new Tensor(new int[] { cols, rows });
    float[] inputData = tensor.data();
    float[] outputData = output.data();

    for (int i = 0; (i < rows); i++)
      for (int j = 0; (j < cols); j++)
        outputData[j * rows + i] = inputData[i * cols + j];
    return output;
  }

  /**
   * Reverses all three axes, so out[i2][i1][i0] = in[i0][i1][i2]. For example, with shape (2, 3,
   * 4), input index 6, element (0, 1, 2), moves to 2*6+1*2+0=14.
   */
  static Tensor transpose3d(Tensor tensor) {
    int d0 = tensor.dim(0);
    int d1 = tensor.dim(1);
    int d2 = tensor.dim(2);
    Tensor output = new Tensor(new int[] { d2, d1, d0 });
    float[] inputData = tensor.data();
    float[] outputData = output.data();

    for (int i0 = 0; (i0 < d0); i0++)
      for (int i1 = 0; (i1 < d1); i1++)
        for (int i2 = 0; (i2 < d2); i2++)
          outputData[i1 * d0 + i2 * d0 * d1 + i0] =
            inputData[i0 * d1 * d2 + i1 * d2 + i2];
    return output;
  }
}
