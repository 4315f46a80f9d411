/*
 * Callback that accepts one value and may fail with an IOException.
 */
package ee.fenrenix.tasks;

import java.io.IOException;

public interface Consumer<T> {

    void accept(T t) throws IOException;
}
