package app.cloudstorage;

import java.util.HashMap;

/**
 * The method table that CloudStorage's interpreter runs: method name to its instruction list.
 * Stand-in: the cloud service's own program (its sign-in and upload steps) is not rebuilt here,
 * so the table is empty and the constructor's "init" is skipped.
 */
public final class DefaultSettings extends HashMap<String, Object[]> {
}
