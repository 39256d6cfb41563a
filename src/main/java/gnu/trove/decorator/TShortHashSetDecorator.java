package gnu.trove.decorator;

import gnu.trove.TShortHashSet;
import gnu.trove.TShortIterator;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Decorator for a set of shorts which wraps TShortHashSet
 * which use Short objects as keys.
 *
 * <p>The iterator implementations returned by this class's iterator() method
 * consider it an error for the set's structure to be modified except
 * through the iterator itself (via remove).</p>
 *
 * <p>Note that this implementation is not synchronized.</p>
 */
public class TShortHashSetDecorator
        extends AbstractSet<Short>
        implements Set<Short>, Externalizable
{

    /**
     * the wrapped set.
     *
     * @serial
     */
    protected TShortHashSet _set;

    /** Creates an empty wrapper, used when reading from a stream. */
    public TShortHashSetDecorator()
    {
    }

    /** Creates a wrapper that decorates the specified set. */
    public TShortHashSetDecorator( TShortHashSet set )
    {
        super();
        this._set = set;
    }

    /**
     * Returns a reference to the set wrapped by this decorator.
     *
     * @return the wrapped {@link TShortHashSet}
     */
    public TShortHashSet getSet() {
        // Returns the live wrapped set, not a copy, so changes made through it show up in this
        // decorator.
        return _set;
    }

    /**
     * Clones this object.  No deep copy is performed; the underlying
     * {@link TShortHashSet} is
     * cloned, but its elements are not.
     *
     * @return a {@link TShortHashSetDecorator}
     *     value
     */
    @Override
    public TShortHashSetDecorator clone()  {
        try {
            final TShortHashSetDecorator copy = (TShortHashSetDecorator) super.clone();
            // super.clone() copies only the _set reference; cloning it gives the copy its own
            // storage. The elements are primitive shorts, so there is nothing deeper to copy.
            copy._set = (TShortHashSet) this._set.clone();
            return copy;
        } catch ( CloneNotSupportedException e ) {
            throw new InternalError();
        }
    }

    /**
     * Inserts a value into the set.
     *
     * @param value a value of type Short
     * @return true if the set was modified by the add operation
     */
    @Override
    public boolean add(Short value) {
        // Unboxing means a null value throws NullPointerException instead of being stored.
        return _set.add(unwrap(value));
    }

    /**
     * Compares this set with another set for equality of their stored
     * entries.
     *
     * @param other an <code>Object</code> value
     * @return a <code>boolean</code> value
     */
    @Override
    public boolean equals(Object other) {
        // Accepts at once if the wrapped set reports equality with other; otherwise falls through
        // to an element-by-element check.
        if (_set.equals(other)) {
            return true;
        }
        else if (other instanceof Set) {
            final Set that = (Set)other;
            // Sizes must match first; after that, finding every element of other in this set is
            // enough for equality.
            if (that.size() != this._set.size())
                return false;
            else {
                Iterator it = that.iterator();
                int i = that.size();
                // Loops over other's size rather than calling hasNext(), so exactly size()
                // elements are examined.
                while (i-- > 0) {
                    Object val = it.next();
                    // every entry must be a Short contained in the wrapped set
                    if (!(val instanceof Short)) {
                        return false;
                    }
                    // The instanceof check above guarantees this cast succeeds.
                    short v = unwrap(val);
                    if (!_set.contains(v)) {
                        return false;
                    }
                }
                return true;
            }
        }
        else {
            return false;
        }
    }

    /** Empties the set. */
    @Override
    public void clear() {
        _set.clear();
    }

    /**
     * Deletes a value from the set.
     *
     * @param value an Object value
     * @return true if the set was modified by the remove operation.
     */
    @Override
    public boolean remove(Object value) {
        // A non-Short argument throws ClassCastException and a null one throws
        // NullPointerException, rather than returning false.
        return _set.remove(unwrap(value));
    }

    /**
     * Returns a <code>Iterator</code> for the elements in the set.
     *
     * @return an <code>Iterator</code> value
     */
    @Override
    public Iterator<Short> iterator() {
        return new Iterator<Short>() {
            // Every call to iterator() gets a fresh iterator over the wrapped set, and remove()
            // deletes through it.
            private final TShortIterator it = _set.iterator();
            @Override
            public Short next() {
                return wrap(it.next());
            }
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }
            @Override
            public void remove() {
                it.remove();
            }
        };
    }

    /**
     * Returns the number of entries in the set
     *
     * @return the set's size.
     */
    @Override
    public int size() {
        return _set.size();
    }

    /**
     * Indicates whether set has any entries.
     *
     * @return true if the set is empty
     */
    @Override
    public boolean isEmpty() {
        return this.size() == 0;
    }


    /**
     * Wraps a key
     *
     * @param k key in the underlying set
     * @return an element in the decorated set
     */
    protected Short wrap(short k) {
        return Short.valueOf(k);
    }

    /**
     * Unwraps a key
     *
     * @param key wrapped key
     * @return an unwrapped short
     */
    protected short unwrap(Object key) {
        // Casts and then auto-unboxes, so the key must be a non-null Short.
        return (Short)key;
    }

    /**
     * Save the decorator to a stream
     *
     * @param out an <code>ObjectOutput</code> value
     * @throws java.io.IOException on error
     */
    @Override
    public void writeExternal( ObjectOutput out ) throws IOException {
        // VERSION
        out.writeByte( 0 );

        // SET
        out.writeObject( _set );
    }

    /**
     * Read the decorator from a stream
     *
     * @param in an <code>ObjectInput</code> value
     * @throws java.io.IOException on error
     * @throws ClassNotFoundException on error
     */
    @Override
    public void readExternal( ObjectInput in )
            throws IOException, ClassNotFoundException {
        // VERSION
        in.readByte();

        // SET
        _set = (TShortHashSet) in.readObject();
    }

}// TShortHashSetDecorator
