package android.support.wearable.watchface.decomposition;

/**
 * Stands in for the wearable support library's drawn watch face component (no registry here serves
 * that library), under the shrunk member names the renderer calls: z-order (a), drawn in ambient
 * mode (c), drawn in interactive mode (e). Top-level under its binary name, the name that the
 * renderer imports.
 */
public interface WatchFaceDecomposition$DrawnComponent {

    int a();

    boolean c();

    boolean e();
}
