// Stand-in for the EPM base library's batch helper: hands a list on in chunks.
package kd.epm.epbs.common.util;

import java.util.List;
import java.util.function.Consumer;

public class BatchProcessHelper {
    public static <T> void batchConsume(List<T> list, int batchSize, Consumer<List<T>> consumer) {
        for (int from = 0; from < list.size(); from += batchSize) {
            consumer.accept(list.subList(from, Math.min(from + batchSize, list.size())));
        }
    }
}
