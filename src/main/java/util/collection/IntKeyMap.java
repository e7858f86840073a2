/*
 * Keeps int keys in ascending order in mKeys, with each value at the same index in mValues; mSize
 * counts the slots in use. put locates a key by binary search and either overwrites it, reuses a
 * DELETED slot at the insertion point, or shifts the tail right to insert. append is the fast path
 * for a key larger than the current last one and falls back to put otherwise. Both grow the arrays
 * with the same rounding formula. getOrDefault treats DELETED like a missing key.
 */
package util.collection;

import app.util.AppHelper;

/**
 * Map from int keys to values, kept in parallel arrays sorted by key.
 */
public final class IntKeyMap<E> implements Cloneable {

    // Marker for a removed entry; such a slot may be reused by put
    public static final Object DELETED = new Object();

    /**
     * Only indices below mSize are meaningful; later slots are spare capacity.
     */
    public int[] mKeys;
    /**
     * Same length as mKeys; slot i holds the value for mKeys[i], or DELETED.
     */
    public Object[] mValues;
    public int mSize;

    /**
     * Capacity is rounded up to the first (2^i - 12) that holds 40, then divided by 4: 40 rounds
     * to 52, giving 13 slots.
     */
    public IntKeyMap() {
        final int initCap = 40;

        int n = initCap;
        for (int i = 4; i < 32; i++)
            if (n <= (1 << i) - 12) {
                n = (1 << i) - 12;
                break;
            }

        int idx = n / 4;
        mKeys = new int[idx];
        mValues = new Object[idx];
    }

    public final void append(int key, E value) {
        // A key at or below the last one would break the ordering, so put places it instead.
        if (mSize != 0 && key <= mKeys[mSize - 1]) {
            put(key, value);
            return;
        }

        final int pos = mSize;
        if (pos >= mKeys.length) {
            // Growth example: a full 13-slot map gives n = 14 * 4 = 56, rounded up to 116, giving
            // 29 slots.
            int n = (pos + 1) * 4;

            for (int i = 4; i < 32; i++) {
                int factor = (1 << i) - 12;
                if (n <= factor) {
                    n = factor;
                    break;
                }
            }

            int[] nkeys = new int[n /= 4];
            Object[] nvalues = new Object[n];

            // The whole old arrays are copied, so the new arrays keep every entry at the same
            // index.
            System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
            System.arraycopy(mValues, 0, nvalues, 0, mValues.length);

            mKeys = nkeys;
            mValues = nvalues;
        }

        mKeys[pos] = key;
        mValues[pos] = value;

        // Keys appended in ascending order stay sorted without any shifting.
        mSize = pos + 1;
    }

    public final void put(final int key, final E value) {
        // The code treats a negative result as the bitwise complement of the insertion point, read
        // below as ~i.
        final int i = AppHelper.binarySearchInt(mSize, key, mKeys);

        if (i >= 0) {
            mValues[i] = value;
        } else {
            // If the slot where the key belongs holds DELETED, the key and value go there without
            // shifting, and mSize stays the same.
            if (~i < mSize && mValues[~i] == DELETED) {
                mKeys[~i] = key;
                mValues[~i] = value;
                return;
            }

            int pos = ~i;

            // Growth here uses the same rounding as append.
            if (mSize >= mKeys.length) {
                int n = (mSize + 1) * 4;

                for (int ii = 4; ii < 32; ii++) {
                    int factor = (1 << ii) - 12;
                    if (n <= factor) {
                        n = factor;
                        break;
                    }
                }

                int[] nKeys = new int[n /= 4];
                Object[] nValues = new Object[n];

                System.arraycopy(mKeys, 0, nKeys, 0, mKeys.length);
                System.arraycopy(mValues, 0, nValues, 0, mValues.length);

                mKeys = nKeys;
                mValues = nValues;
            }

            // Entries from pos to mSize - 1 move one slot right to open a gap; with keys {2, 5,
            // 9}, putting 7 gives pos 2, so 9 moves to index 3.
            int tail = mSize - pos;
            if (tail != 0) {
                System.arraycopy(mKeys, pos, mKeys, pos + 1, tail);
                System.arraycopy(mValues, pos, mValues, pos + 1, mSize - pos);
            }

            mKeys[pos] = key;
            mValues[pos] = value;
            mSize++;
        }
    }

    @Override
    public final String toString() {
        int size = this.mSize;
        if (size <= 0)
            return "{}";
        // Reserves about 28 characters per entry to limit buffer regrowth.
        StringBuilder writer = new StringBuilder(size * 28);
        writer.append('{');
        for (int i = 0; i < mSize; i++) {
            if (i > 0)
                writer.append(", ");
            writer.append(mKeys[i]);
            writer.append('=');
            Object value = mValues[i];
            // A map stored as its own value prints as a label instead of recursing; a null value
            // prints as "null".
            writer.append(value != this ? value : "(this Map)");
        }
        writer.append('}');
        return writer.toString();
    }

    @SuppressWarnings("unchecked")
    @Override
    public final IntKeyMap<E> clone() {
        IntKeyMap<E> clone = null;
        try {
            clone = (IntKeyMap<E>) super.clone();
            // The arrays are copied so that later puts on either map do not change the other; the
            // value objects themselves are shared.
            clone.mKeys = mKeys.clone();
            clone.mValues = mValues.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
        return clone;
    }

    public final Object getOrDefault(int key, Integer valueIfKeyNotFound) {
        int i = AppHelper.binarySearchInt(mSize, key, mKeys);

        // A DELETED slot still holds its key, so a binary search hit must be checked against the
        // marker.
        if (i < 0 || mValues[i] == DELETED)
            return valueIfKeyNotFound;
        else
            return mValues[i];
    }
}
