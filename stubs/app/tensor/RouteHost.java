package app.tensor;

/**
 * The on-device text classifier. Stand-in: its model is downloaded from the SDK maker's server,
 * which is not part of this project, so no model is ever loaded and classify answers null ("no
 * result"), as it does whenever the model is missing.
 */
public final class RouteHost {

    public static String[] classify(int task, float[][] denseFeatures, String[] texts) {
        return null;
    }
}
