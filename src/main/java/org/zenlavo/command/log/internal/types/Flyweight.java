package org.zenlavo.command.log.internal.types;

import org.agrona.DirectBuffer;
import org.agrona.MutableDirectBuffer;

/**
 * Base of every flyweight: a view bound to a buffer at an offset, whose end is given by limit().
 */
public abstract class Flyweight
{
    private DirectBuffer buffer;
    private int offset;

    public final DirectBuffer buffer()
    {
        return buffer;
    }

    public final int offset()
    {
        return offset;
    }

    public abstract int limit();

    public Flyweight wrap(
        DirectBuffer buffer,
        int offset,
        int maxLimit)
    {
        if (!inside(buffer, offset, maxLimit))
        {
            // Throws before either field changes, so a failed wrap keeps the previous binding;
            // subclasses that check after calling this have already rebound.
            throw new IndexOutOfBoundsException(String.format(
                "offset %d, maxLimit %d outside buffer of capacity %d", offset, maxLimit, buffer.capacity()));
        }
        this.buffer = buffer;
        this.offset = offset;
        return this;
    }

    /**
     * Binds buffer and offset, or returns null when offset..maxLimit is not inside the buffer.
     */
    public Flyweight tryWrap(
        DirectBuffer buffer,
        int offset,
        int maxLimit)
    {
        // A subclass tryWrap that returns null after this succeeds still leaves the new binding in
        // place.
        if (!inside(buffer, offset, maxLimit))
        {
            return null;
        }
        this.buffer = buffer;
        this.offset = offset;
        return this;
    }

    private static boolean inside(
        DirectBuffer buffer,
        int offset,
        int maxLimit)
    {
        // offset equal to maxLimit is allowed, which is an empty range; maxLimit must not pass the
        // capacity.
        return offset >= 0 && offset <= maxLimit && maxLimit <= buffer.capacity();
    }

    protected static void checkLimit(
        int limit,
        int maxLimit)
    {
        // maxLimit is an exclusive end, so a limit equal to it fits.
        if (limit > maxLimit)
        {
            throw new IndexOutOfBoundsException(String.format("limit %d exceeds maxLimit %d", limit, maxLimit));
        }
    }

    /**
     * Writes a flyweight in place from offset; limit() is the end of what has been written so far.
     */
    public abstract static class Builder<T extends Flyweight>
    {
        private final T flyweight;
        private MutableDirectBuffer buffer;
        private int offset;
        private int limit;
        private int maxLimit;

        protected Builder(
            T flyweight)
        {
            this.flyweight = flyweight;
        }

        public final MutableDirectBuffer buffer()
        {
            return buffer;
        }

        public final int offset()
        {
            return offset;
        }

        public final int limit()
        {
            return limit;
        }

        protected final void limit(
            int limit)
        {
            this.limit = limit;
        }

        public final int maxLimit()
        {
            return maxLimit;
        }

        public Builder<T> wrap(
            MutableDirectBuffer buffer,
            int offset,
            int maxLimit)
        {
            this.buffer = buffer;
            this.offset = offset;
            // Nothing has been written yet, so the limit starts at the offset.
            this.limit = offset;
            this.maxLimit = maxLimit;
            return this;
        }

        /**
         * Continues in the array's buffer at the array's current limit, up to its maxLimit.
         */
        public Builder<T> wrap(
            ArrayFW.Builder<? extends ArrayFW<T>, ? extends Flyweight.Builder<T>, T> array)
        {
            this.buffer = array.buffer();
            // The array's limit is the end of its last item, so the new item is appended there.
            this.offset = array.limit();
            this.limit = offset;
            this.maxLimit = array.maxLimit();
            return this;
        }

        public Builder<T> rewrap()
        {
            // Keeps the buffer, offset and maxLimit, so the next writes overwrite from the start.
            this.limit = offset;
            return this;
        }

        /**
         * Wraps the flyweight over what was written; it throws IndexOutOfBoundsException when that
         * runs past maxLimit.
         */
        public T build()
        {
            // Wraps up to maxLimit, so the built flyweight finds its end from the bytes written,
            // not from this builder's limit.
            flyweight.wrap(buffer, offset, maxLimit);
            return flyweight;
        }
    }
}
