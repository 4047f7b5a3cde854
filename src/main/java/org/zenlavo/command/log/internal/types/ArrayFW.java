package org.zenlavo.command.log.internal.types;

import java.util.function.Consumer;

import org.agrona.BitUtil;
import org.agrona.DirectBuffer;
import org.agrona.MutableDirectBuffer;

/**
 * An array of flyweights: a 4-byte length of the items in bytes, a 4-byte item count, then the
 * items back to back.
 */
public final class ArrayFW<T extends Flyweight> extends Flyweight
{
    private static final int FIELD_OFFSET_LENGTH = 0;
    private static final int FIELD_SIZE_LENGTH = BitUtil.SIZE_OF_INT;

    private static final int FIELD_OFFSET_FIELD_COUNT = FIELD_OFFSET_LENGTH + FIELD_SIZE_LENGTH;
    private static final int FIELD_SIZE_FIELD_COUNT = BitUtil.SIZE_OF_INT;

    /**
     * The header is 8 bytes, and items start right after it.
     */
    public static final int FIELD_OFFSET_ITEMS = FIELD_OFFSET_FIELD_COUNT + FIELD_SIZE_FIELD_COUNT;

    private final T itemRO;

    public ArrayFW(
        T itemRO)
    {
        this.itemRO = itemRO;
    }

    public int fieldCount()
    {
        return buffer().getInt(offset() + FIELD_OFFSET_FIELD_COUNT);
    }

    /**
     * Wraps the one item flyweight over each item in turn and hands it to the consumer.
     */
    public void forEach(
        Consumer<? super T> consumer)
    {
        int fieldCount = fieldCount();
        // Items are wrapped with the array's end as their maxLimit, so an item running past it
        // throws.
        int limit = limit();
        int itemOffset = offset() + FIELD_OFFSET_ITEMS;
        for (int i = 0; i < fieldCount; i++)
        {
            itemRO.wrap(buffer(), itemOffset, limit);
            consumer.accept(itemRO);
            // Items can differ in size, so each one starts at the previous item's limit.
            itemOffset = itemRO.limit();
        }
    }

    @Override
    public ArrayFW<T> tryWrap(
        DirectBuffer buffer,
        int offset,
        int maxLimit)
    {
        // The 8-byte header must be inside maxLimit before limit() reads the length from it.
        if (super.tryWrap(buffer, offset, maxLimit) == null ||
            offset + FIELD_OFFSET_ITEMS > maxLimit ||
            limit() > maxLimit)
        {
            return null;
        }

        return this;
    }

    @Override
    public ArrayFW<T> wrap(
        DirectBuffer buffer,
        int offset,
        int maxLimit)
    {
        super.wrap(buffer, offset, maxLimit);
        checkLimit(offset + FIELD_OFFSET_ITEMS, maxLimit);
        checkLimit(limit(), maxLimit);
        return this;
    }

    @Override
    public int limit()
    {
        // The length counts only item bytes, e.g. two 28-byte items at offset 6 give 6 + 8 + 56 =
        // 70.
        return offset() + FIELD_OFFSET_ITEMS + buffer().getInt(offset() + FIELD_OFFSET_LENGTH);
    }

    public static final class Builder<A extends ArrayFW<T>, B extends Flyweight.Builder<T>, T extends Flyweight>
        extends Flyweight.Builder<A>
    {
        private final B itemRW;
        private int fieldCount;

        public Builder(
            A arrayRO,
            B itemRW)
        {
            super(arrayRO);
            this.itemRW = itemRW;
        }

        /**
         * Leaves room for the header, which build writes.
         */
        @Override
        public Builder<A, B, T> wrap(
            MutableDirectBuffer buffer,
            int offset,
            int maxLimit)
        {
            super.wrap(buffer, offset, maxLimit);
            // The count is reset so a reused builder starts empty, and the limit skips the header
            // that build fills in.
            int newLimit = offset + FIELD_OFFSET_ITEMS;
            checkLimit(newLimit, maxLimit);
            fieldCount = 0;
            limit(newLimit);
            return this;
        }

        /**
         * Appends one item at the array's limit: the item builder continues on this array, the
         * mutator writes it, and the array's limit moves to the built item's end.
         */
        public Builder<A, B, T> item(
            Consumer<B> mutator)
        {
            itemRW.wrap(this);
            mutator.accept(itemRW);
            // If build throws, fieldCount is not incremented, so a failed item is not counted.
            limit(itemRW.build().limit());
            fieldCount++;
            return this;
        }

        @Override
        public A build()
        {
            // Item bytes only, from the end of the header to the last item's limit.
            buffer().putInt(offset() + FIELD_OFFSET_LENGTH, limit() - offset() - FIELD_OFFSET_ITEMS);
            buffer().putInt(offset() + FIELD_OFFSET_FIELD_COUNT, fieldCount);
            return super.build();
        }
    }
}
