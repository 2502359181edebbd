package json.container;

import java.util.ArrayList;

/**
 * The list that JsonParser makes for a JSON array when no ContainerFactory gives one.
 */
public final class DefaultArrayContainer extends ArrayList {
}
