/*
 * Converts lists of Pair objects into maps and copies array ranges whose arguments can fall back
 * to defaults selected by a bit mask. toMap picks the map form by list size and hands bulk
 * insertion to putAllPairs.
 */
package app.util2;

import app.util.HexUtils;
import app.util.Pair;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CollectionUtils extends HexUtils {

    /**
     * Zero pairs give the shared EmptyMapHolder.EMPTY. One pair gives an immutable singleton map.
     * More pairs give a LinkedHashMap in list order, where a later pair replaces an earlier one
     * with the same key.
     */
    public static final Map toMap(ArrayList pairs) {
        Map result = (Map)null;
        int size = pairs.size();
        switch(size) {
            case 0:
                result = EmptyMapHolder.EMPTY;
                break;
            case 1:
                Pair pair = (Pair)pairs.get(0);
                Intrinsics.checkNotNullParameter(pair, "pair");
                Map singleton = Collections.singletonMap(pair.first, pair.second);
                Intrinsics.checkNotNullExpressionValue(singleton, "singletonMap(pair.first, pair.second)");
                result = singleton;
                break;
            default:
                LinkedHashMap linked = new LinkedHashMap(HexUtils.mapCapacity(pairs.size()));
                result = linked;
                putAllPairs(pairs, linked);
        }



        return result;
    }


    public static final void putAllPairs(ArrayList pairs, LinkedHashMap map){

        // Every element is cast to Pair, so any other element type throws ClassCastException.
        for ( Pair it: (ArrayList<Pair>) pairs ) {
            Pair pair = (Pair)it;
            map.put(pair.first, pair.second);
        }
    }

    /**
     * Bits 2, 4 and 8 of defaults reset destinationOffset to 0, startIndex to 0 and endIndex to
     * source.length. For example, defaults 12 copies all of source to destinationOffset.
     */
    public static  void copyInto(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int defaults) {
        if ((defaults & 2) != 0) {
            destinationOffset = 0;
        }
        if ((defaults & 4) != 0) {
            startIndex = 0;
        }
        if ((defaults & 8) != 0) {
            endIndex = source.length;
        }
        Intrinsics.checkNotNullParameter(source, "<this>");

        // Copies endIndex minus startIndex elements; a negative or out-of-range span makes
        // arraycopy throw.
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

}
