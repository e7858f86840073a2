/*
 * Exposes one raw Iterator as an IterableSource; every iterator() call returns that same shared
 * iterator instance.
 */
package app.iterables;

import java.util.Iterator;

public final class IteratorWrapper implements IterableSource<Object> {
    public final Iterator source;

    public IteratorWrapper(Iterator source) {
        this.source = source;
    }

    @Override
    public Iterator<Object> iterator() {
        return source;
    }
}
