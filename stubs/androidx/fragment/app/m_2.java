package androidx.fragment.app;

/**
 * Stands in for a shrinker-renamed unchecked exception left in this library package under the name
 * m_2; CloudStorage throws it for the cloud service's "not found" errors (code 4).
 */
public class m_2 extends RuntimeException {

    public m_2(String message) {
        super(message);
    }
}
