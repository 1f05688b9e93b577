package unnamed;

import java.util.List;
import java.util.Map;

/**
 * Header names map to lists, so one name can carry several values.
 */
public interface HeaderSource extends ContentSource {

    /**
     * @return a map from header names to their values.
     */
    Map<String, List<String>> headers();
}
