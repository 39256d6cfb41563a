/*
 * Checks that TShortHashSetDecorator presents a TShortHashSet as a java.util.Set of Short, and
 * that it survives Java serialization. The first test covers add, contains, remove, equality in
 * both directions and removal through the iterator. The second writes a decorated set to bytes and
 * reads it back.
 */
package gnu.trove.decorator;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import gnu.trove.TShortHashSet;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TShortHashSetDecoratorTest {

    @Test
    public void actsAsASetOfShorts() {
        Set<Short> set = new TShortHashSetDecorator(new TShortHashSet());
        assertTrue(set.add((short) 1));
        assertTrue(set.add((short) -2));
        assertTrue(set.add((short) 3));
        assertFalse(set.add((short) 1));
        assertTrue(set.contains((short) -2));
        assertTrue(set.remove((short) 3));
        assertFalse(set.contains((short) 3));

        // Equality is checked both ways, since Set.equals must agree with a HashSet holding the
        // same Short values.
        assertEquals(new HashSet<>(asList((short) 1, (short) -2)), set);
        assertEquals(set, new HashSet<>(asList((short) 1, (short) -2)));
        // asList(1, -2) holds Integers, and a Short never equals an Integer, so these sets differ.
        assertNotEquals(set, new HashSet<>(asList(1, -2)));
        assertNotEquals(set, new HashSet<>(asList((short) 1, (short) 2)));

        Iterator<Short> it = set.iterator();
        // A hash set's iteration order is unspecified, so the removed element is remembered rather
        // than assumed.
        Short first = it.next();
        it.remove();
        assertEquals(1, set.size());
        assertFalse(set.contains(first));
    }

    @Test
    public void survivesAnExternalizableRoundTrip() throws Exception {
        // 300 lies outside the byte range and -8 is negative, so the round trip must carry full
        // signed short values.
        TShortHashSetDecorator set = new TShortHashSetDecorator(new TShortHashSet(new short[]{7, -8, 300}));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(set);
        }
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(set, copy);
        assertEquals(3, ((Set<?>) copy).size());
    }
}
