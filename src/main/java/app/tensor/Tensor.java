package app.tensor;

/**
 * A dense float array with a shape, stored row-major: the last dimension varies fastest, as
 * TensorOps indexes it.
 */
final class Tensor {
  private int[] shape;
  private final float[] data;

  Tensor(int[] shape) {
    this.shape = shape.clone();
    int size = 1;
    for (int d : shape)
      size *= d;
    this.data = new float[size];
  }

  float[] data() {
    return data;
  }

  int dim(int index) {
    return shape[index];
  }

  int rank() {
    return shape.length;
  }

  /* The new shape holds the same number of values; the data stays as it is. */
  void reshape(int[] newShape) {
    shape = newShape.clone();
  }
}
