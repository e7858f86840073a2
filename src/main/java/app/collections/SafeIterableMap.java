/*
 * Stores key/value pairs in a doubly linked list in insertion order, finding keys by a linear
 * equals scan. Every call to iterator() registers the new iterator in a WeakHashMap. remove()
 * tells each registered iterator about the node before unlinking it, so the iterator can move its
 * pointers off that node and keep going. equals, hashCode and toString all walk the list through
 * iterator(), so they register iterators too. Nodes double as immutable entries whose setValue
 * throws.
 */
package app.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

/**
 * Insertion-ordered linked map whose iterators are notified of removals,
 * so they stay valid while entries are removed during iteration.
 */
public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>>
{
  /**
   * Weak keys let an iterator that is no longer referenced drop out of the set; the Boolean value
   * is always false and carries no meaning.
   */
  public WeakHashMap<SupportRemove<K, V>, Boolean> iterators = new WeakHashMap<>();
  public Node<K, V> head;
  /**
   * Counts nodes; it grows only when put adds a new key, not when a key already exists.
   */
  public int size = 0;
  public Node<K, V> tail;

  @Override
  public final boolean equals(final Object pO)
  {
    if (pO == this)
    {
      return true;
    }

    if (!(pO instanceof SafeIterableMap))
    {
      return false;
    }

    final SafeIterableMap map = (SafeIterableMap)pO;
    // Different sizes end the check early; with equal sizes the loop below compares entries
    // pairwise, in order, using Node.equals on key and value.
    if (size != map.size)
    {
      return false;
    }

    final Iterator<Entry<K, V>> iterator1 = iterator();
    final Iterator iterator2 = map.iterator();

    while (true)
    {
      final NodeIterator nodeIterator1 = (NodeIterator)iterator1;
      if (!nodeIterator1.hasNext())
      {
        break;
      }

      final NodeIterator nodeIterator2 = (NodeIterator)iterator2;
      if (!nodeIterator2.hasNext())
      {
        break;
      }

      final Entry<K, V> next1 = (Entry<K, V>)nodeIterator1.next();
      final Object next2 = nodeIterator2.next();
      if (next1 == null && next2 != null || next1 != null && !next1.equals(next2))
      {
        return false;
      }
    }

    // Both iterators must be exhausted, so the maps hold the same entries in the same order.
    return !((NodeIterator)iterator1).hasNext() && !((NodeIterator)iterator2).hasNext();
  }

  @Override
  public final int hashCode()
  {
    int result = 0;
    final NodeIterator<K, V> iterator = (NodeIterator<K, V>)iterator();

    // Sums the Node hashes, each key.hashCode() ^ value.hashCode(); order does not affect the sum,
    // and an empty map gives 0.
    for (; iterator.hasNext(); result += ((Entry)iterator.next()).hashCode())
    {
    }

    return result;
  }

  @Override
  public final Iterator<Entry<K, V>> iterator()
  {
    // The iterator captures the current head and tail. It stops after returning that tail, so
    // entries put afterwards are not reached. On an empty map both are null and hasNext is false
    // at once.
    final AscendingIterator<K, V> iterator = new AscendingIterator<>(head, tail);
    iterators.put(iterator, false);

    return iterator;
  }

  @Override
  public final String toString()
  {
    final StringBuilder builder = new StringBuilder("[");
    final NodeIterator<K, V> iterator = (NodeIterator<K, V>)iterator();
    while (iterator.hasNext())
    {
      builder.append(iterator.next().toString());
      if (iterator.hasNext())
      {
        builder.append(", ");
      }
    }
    builder.append("]");

    return builder.toString();
  }

  public Node<K, V> get(final K pK)
  {
    Node<K, V> node = head;
    // Returns the Node itself, not its value; a missing key gives null after a full scan.
    while (node != null && !node.key.equals(pK))
    {
      node = node.next;
    }

    return node;
  }

  // An existing key keeps its value; that value is returned instead of null.
  public V put(final K pK, final V pV)
  {
    final Node<K, V> entry = get(pK);
    if (entry != null)
    {
      return entry.value;
    }

    final Node<K, V> newNode = new Node<>(pK, pV);
    ++size;
    // An empty list has no tail, so the first node becomes both head and tail.
    if (tail == null)
    {
      head = newNode;
    }
    else
    {
      tail.next = newNode;
      newNode.prev = tail;
    }
    tail = newNode;

    return null;
  }

  public V remove(final K pK)
  {
    final Node<K, V> toRemove = get(pK);
    if (toRemove == null)
    {
      return null;
    }

    --size;
    // Iterators are told while the node still has its prev and next links, so they can step past
    // it; clearing the links first would leave them nowhere to go.
    if (!iterators.isEmpty())
    {
      for (final SupportRemove<K, V> iter: iterators.keySet())
      {
        iter.onNodeRemoved(toRemove);
      }
    }

    if (toRemove.prev != null)
    {
      toRemove.prev.next = toRemove.next;
    }
    else
    {
      head = toRemove.next;
    }

    if (toRemove.next != null)
    {
      toRemove.next.prev = toRemove.prev;
    }
    else
    {
      tail = toRemove.prev;
    }
    // Clearing the links detaches the node so it no longer points into the list.
    toRemove.next = null;
    toRemove.prev = null;

    return toRemove.value;
  }

  /**
   * next is the node the next call will return and last is the end bound; once last has been
   * returned, or last is null, iteration stops.
   */
  public static abstract class NodeIterator<K, V> implements Iterator<Entry<K, V>>, SupportRemove<K, V>
  {
    public Node<K, V> last;
    public Node<K, V> next;

    public NodeIterator(final Node<K, V> pStart, final Node<K, V> pExpectedEnd)
    {
      last = pExpectedEnd;
      next = pStart;
    }

    @Override
    public final boolean hasNext()
    {
      return next != null;
    }

    @Override
    public final void onNodeRemoved(final Node pNode)
    {
      // The removed node is both the next node and the bound, meaning it was the only node left,
      // so iteration ends.
      if (last == pNode && pNode == next)
      {
        next = null;
        last = null;
      }

      // A removed bound moves one step back, so the iterator ends on the node before it.
      if (last == pNode)
      {
        last = stepBackward(last);
      }

      if (next == pNode)
      {
        // For list A,B,C with next=B and last=C, removing B moves next to C; if next was also the
        // bound, or no bound remains, iteration ends.
        next = (next == last || last == null) ? null : stepForward(next);
      }
    }

    @Override
    public final Node next()
    {
      final Node<K, V> node = next;
      // Returning the bound node sets next to null, so hasNext turns false right after the
      // captured end.
      next = node == last || last == null ? null : stepForward(next);

      return node;
    }

    public abstract Node<K, V> stepBackward(final Node<K, V> pNode);
    public abstract Node<K, V> stepForward(final Node<K, V> pNode);
  }

  public static final class AscendingIterator<K, V> extends NodeIterator<K, V>
  {
    public AscendingIterator(final Node<K, V> pStart, final Node<K, V> pExpectedEnd)
    {
      super(pStart, pExpectedEnd);
    }

    @Override
    public final Node<K, V> stepBackward(final Node<K, V> pNode)
    {
      return pNode.prev;
    }

    @Override
    public final Node<K, V> stepForward(final Node<K, V> pNode)
    {
      return pNode.next;
    }
  }

  /**
   * Walks prev links forward and treats next links as backward, mirroring AscendingIterator.
   */
  public static final class DescendingIterator<K, V> extends NodeIterator<K, V>
  {
    public DescendingIterator(final Node<K, V> pStart, final Node<K, V> pExpectedEnd)
    {
      super(pStart, pExpectedEnd);
    }

    @Override
    public final Node<K, V> stepBackward(final Node<K, V> pNode)
    {
      return pNode.next;
    }

    @Override
    public final Node<K, V> stepForward(final Node<K, V> pNode)
    {
      return pNode.prev;
    }
  }

  /**
   * An inner class that reads the map's live head and has no end bound, so it also reaches nodes
   * added after it was created. Before the first next, hasMorePossibleNext is true and hasNext
   * only asks whether head exists.
   */
  public final class ForwardIterator implements Iterator<Entry<K, V>>, SupportRemove<K, V>
  {
    public Node<K, V> current;
    public boolean    hasMorePossibleNext;

    {
      hasMorePossibleNext = true;
    }

    @Override
    public boolean hasNext()
    {
      return hasMorePossibleNext ? head != null : current != null && current.next != null;
    }

    @Override
    public void onNodeRemoved(final Node<K, V> pNode)
    {
      if (pNode == current)
      {
        current = current.prev;
        // If the removed node was the first one, current becomes null, and the flag makes next()
        // start again from the current head.
        hasMorePossibleNext = current == null;
      }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Node next()
    {
      if (hasMorePossibleNext)
      {
        hasMorePossibleNext = false;
        current = head;
      }
      else
      {
        current = current != null ? current.next : null;
      }

      return current;
    }
  }

  public static final class Node<K, V> implements Entry<K, V>
  {
    public final K key;
    public final V value;
    public Node<K, V> next;
    public Node<K, V> prev;

    public Node(@SuppressWarnings("TypeMayBeWeakened") final K pKey, @SuppressWarnings("TypeMayBeWeakened") final V pValue)
    {
      key = pKey;
      value = pValue;
    }

    @Override
    public final boolean equals(final Object pO)
    {
      // equals and hashCode call methods on key and value, so any node compared or hashed needs a
      // non-null key and value.
      return pO == this || pO instanceof Node && key.equals(((Node)pO).key) && value.equals(((Node)pO).value);
    }

    @Override
    public K getKey()
    {
      return key;
    }

    @Override
    public V getValue()
    {
      return value;
    }

    @Override
    public final int hashCode()
    {
      return key.hashCode() ^ value.hashCode();
    }

    @Override
    public final V setValue(final V pV)
    {
      // Values are final, so an entry is changed only by removing the key and putting it again.
      throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public final String toString()
    {
      return key + "=" + value;
    }
  }

  public interface SupportRemove<K, V>
  {
    /**
     * Called by SafeIterableMap.remove before the node is unlinked.
     */
    void onNodeRemoved(final Node<K, V> pNode);
  }
}
