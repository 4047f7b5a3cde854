/*
 * Reads and writes a fixed 28-byte record of seven 4-byte integers laid end to end in an Agrona
 * buffer, with no length prefix or optional fields. The reader side wraps existing bytes and
 * decodes each field at a constant offset, returning the six big-endian fields as unsigned values
 * widened to long. The nested Builder writes the same layout in strict field order, each setter
 * appending at the current limit and advancing it, and `build` is only valid once all seven fields
 * have been appended.
 */
package org.zenlavo.command.log.internal.types.stream;

import java.nio.ByteOrder;

import org.agrona.DirectBuffer;
import org.agrona.MutableDirectBuffer;
import org.zenlavo.command.log.internal.types.ArrayFW;
import org.zenlavo.command.log.internal.types.Flyweight;

public final class AmqpWindowExFW extends Flyweight
{

    /**
     * The layout is type id at 0, then nextIncomingId at 4, incomingWindow at 8, nextOutgoingId at
     * 12, outgoingWindow at 16, deliveryCount at 20 and linkCredit at 24, each offset being the
     * previous offset plus its 4-byte size.
     */
    public static final int FIELD_OFFSET_TYPE_ID = 0;

    private static final int FIELD_SIZE_TYPE_ID = Integer.BYTES;

    public static final int FIELD_OFFSET_NEXT_INCOMING_ID = FIELD_OFFSET_TYPE_ID + FIELD_SIZE_TYPE_ID;

    private static final int FIELD_SIZE_NEXT_INCOMING_ID = Integer.BYTES;

    public static final int FIELD_OFFSET_INCOMING_WINDOW = FIELD_OFFSET_NEXT_INCOMING_ID + FIELD_SIZE_NEXT_INCOMING_ID;

    private static final int FIELD_SIZE_INCOMING_WINDOW = Integer.BYTES;

    public static final int FIELD_OFFSET_NEXT_OUTGOING_ID = FIELD_OFFSET_INCOMING_WINDOW + FIELD_SIZE_INCOMING_WINDOW;

    private static final int FIELD_SIZE_NEXT_OUTGOING_ID = Integer.BYTES;

    public static final int FIELD_OFFSET_OUTGOING_WINDOW = FIELD_OFFSET_NEXT_OUTGOING_ID + FIELD_SIZE_NEXT_OUTGOING_ID;

    private static final int FIELD_SIZE_OUTGOING_WINDOW = Integer.BYTES;

    public static final int FIELD_OFFSET_DELIVERY_COUNT = FIELD_OFFSET_OUTGOING_WINDOW + FIELD_SIZE_OUTGOING_WINDOW;

    private static final int FIELD_SIZE_DELIVERY_COUNT = Integer.BYTES;

    public static final int FIELD_OFFSET_LINK_CREDIT = FIELD_OFFSET_DELIVERY_COUNT + FIELD_SIZE_DELIVERY_COUNT;

    private static final int FIELD_SIZE_LINK_CREDIT = Integer.BYTES;

    /**
     * Unlike the other six fields, the type id is read and written without an explicit byte order,
     * so it uses the buffer's default order rather than big-endian.
     */
    public int typeId()
    {
        return buffer().getInt(offset() + FIELD_OFFSET_TYPE_ID);
    }

    /**
     * The signed int is masked to 32 bits so the field reads as unsigned; for example, stored
     * bytes FF FF FF FE give getInt -2, which the mask turns into 4294967294.
     */
    public long nextIncomingId()
    {
        return buffer().getInt(offset() + FIELD_OFFSET_NEXT_INCOMING_ID, ByteOrder.BIG_ENDIAN) & 0xFFFF_FFFFL;
    }

    public long incomingWindow()
    {
        return buffer().getInt(offset() + FIELD_OFFSET_INCOMING_WINDOW, ByteOrder.BIG_ENDIAN) & 0xFFFF_FFFFL;
    }

    public long nextOutgoingId()
    {
        return buffer().getInt(offset() + FIELD_OFFSET_NEXT_OUTGOING_ID, ByteOrder.BIG_ENDIAN) & 0xFFFF_FFFFL;
    }

    public long outgoingWindow()
    {
        return buffer().getInt(offset() + FIELD_OFFSET_OUTGOING_WINDOW, ByteOrder.BIG_ENDIAN) & 0xFFFF_FFFFL;
    }

    public long deliveryCount()
    {
        return buffer().getInt(offset() + FIELD_OFFSET_DELIVERY_COUNT, ByteOrder.BIG_ENDIAN) & 0xFFFF_FFFFL;
    }

    public long linkCredit()
    {
        return buffer().getInt(offset() + FIELD_OFFSET_LINK_CREDIT, ByteOrder.BIG_ENDIAN) & 0xFFFF_FFFFL;
    }

    /**
     * Binds this view to the buffer at offset and checks that the full 28 bytes end no later than
     * maxLimit, since every field sits at a fixed position.
     */
    @Override
    public AmqpWindowExFW wrap(
        DirectBuffer buffer,
        int offset,
        int maxLimit)
    {
        super.wrap(buffer, offset, maxLimit);
        checkLimit(limit(), maxLimit);
        return this;
    }

    /**
     * Same bounds rule as wrap, but reports a record that does not fit by returning null instead
     * of going through checkLimit; with offset 100 and maxLimit 120, limit() is 128, so the result
     * is null.
     */
    @Override
    public AmqpWindowExFW tryWrap(
        DirectBuffer buffer,
        int offset,
        int maxLimit)
    {
        if (null == super.tryWrap(buffer, offset, maxLimit))
        {
            return null;
        }

        if (limit() > maxLimit)
        {
            return null;
        }

        return this;
    }

    /**
     * The end of the record is always offset plus 28, because the layout has no variable-length
     * parts.
     */
    @Override
    public int limit()
    {
        return offset() + FIELD_OFFSET_LINK_CREDIT + FIELD_SIZE_LINK_CREDIT;
    }

    @Override
    public String toString()
    {
        return String.format("AMQP_WINDOW_EX [typeId=%d, nextIncomingId=%d, incomingWindow=%d, " +
                        "nextOutgoingId=%d, outgoingWindow=%d, deliveryCount=%d, linkCredit=%d]",
                typeId(), nextIncomingId(), incomingWindow(), nextOutgoingId(),
                outgoingWindow(), deliveryCount(), linkCredit());
    }

    /**
     * Fields must be set in declaration order, starting with typeId and ending with linkCredit.
     * The order is enforced only by assertions on lastFieldSet, so with assertions disabled an
     * out-of-order call writes silently at the current limit.
     */
    public static final class Builder extends Flyweight.Builder<AmqpWindowExFW>
    {

        /**
         * These indexes record the position of the last field written; each setter asserts that
         * its predecessor's index is current before appending.
         */
        private static final int INDEX_TYPE_ID = 0;

        private static final int INDEX_NEXT_INCOMING_ID = 1;

        private static final int INDEX_INCOMING_WINDOW = 2;

        private static final int INDEX_NEXT_OUTGOING_ID = 3;

        private static final int INDEX_OUTGOING_WINDOW = 4;

        private static final int INDEX_DELIVERY_COUNT = 5;

        private static final int INDEX_LINK_CREDIT = 6;

        private static final int FIELD_COUNT = 7;

        /**
         * A value of -1 means no field has been written since the last wrap or build.
         */
        private int lastFieldSet = -1;

        public Builder()
        {
            super(new AmqpWindowExFW());
        }

        public Builder typeId(int value)
        {
            assert lastFieldSet == -1;
            // The limit is checked before the value is written, so a field that would pass
            // maxLimit is never partly written and the limit stays unchanged.
            int newLimit = limit() + FIELD_SIZE_TYPE_ID;
            checkLimit(newLimit, maxLimit());
            buffer().putInt(limit(), value);
            lastFieldSet = INDEX_TYPE_ID;
            limit(newLimit);
            return this;
        }

        public Builder nextIncomingId(long value)
        {
            // Values outside 0 to 4294967295 are rejected because the field holds an unsigned
            // 32-bit number.
            if (value < 0L)
            {
                throw new IllegalArgumentException(String.format("Value %d too low for field \"nextIncomingId\"", value));
            }

            if (value > 4294967295L)
            {
                throw new IllegalArgumentException(String.format("Value %d too high for field \"nextIncomingId\"", value));
            }

            assert lastFieldSet == INDEX_TYPE_ID;
            int newLimit = limit() + FIELD_SIZE_NEXT_INCOMING_ID;
            checkLimit(newLimit, maxLimit());
            // Masking and casting keeps the low 32 bits; 4294967295 becomes int -1, which is
            // stored as FF FF FF FF and reads back as 4294967295.
            buffer().putInt(limit(), (int) (value & 0xFFFFFFFFL), ByteOrder.BIG_ENDIAN);
            // lastFieldSet and the limit are updated only after the write, so a failed limit check
            // leaves the builder ready to retry the same field.
            lastFieldSet = INDEX_NEXT_INCOMING_ID;
            limit(newLimit);
            return this;
        }

        public Builder incomingWindow(long value)
        {
            if (value < 0L)
            {
                throw new IllegalArgumentException(String.format("Value %d too low for field \"incomingWindow\"", value));
            }

            if (value > 4294967295L)
            {
                throw new IllegalArgumentException(String.format("Value %d too high for field \"incomingWindow\"", value));
            }

            // Requires nextIncomingId to have been the last field appended.
            assert lastFieldSet == INDEX_NEXT_INCOMING_ID;
            int newLimit = limit() + FIELD_SIZE_INCOMING_WINDOW;
            checkLimit(newLimit, maxLimit());
            buffer().putInt(limit(), (int) (value & 0xFFFFFFFFL), ByteOrder.BIG_ENDIAN);
            lastFieldSet = INDEX_INCOMING_WINDOW;
            limit(newLimit);
            return this;
        }

        public Builder nextOutgoingId(long value)
        {
            if (value < 0L)
            {
                throw new IllegalArgumentException(String.format("Value %d too low for field \"nextOutgoingId\"", value));
            }

            if (value > 4294967295L)
            {
                throw new IllegalArgumentException(String.format("Value %d too high for field \"nextOutgoingId\"", value));
            }

            // Requires incomingWindow to have been the last field appended.
            assert lastFieldSet == INDEX_INCOMING_WINDOW;
            int newLimit = limit() + FIELD_SIZE_NEXT_OUTGOING_ID;
            checkLimit(newLimit, maxLimit());
            buffer().putInt(limit(), (int) (value & 0xFFFFFFFFL), ByteOrder.BIG_ENDIAN);
            lastFieldSet = INDEX_NEXT_OUTGOING_ID;
            limit(newLimit);
            return this;
        }

        public Builder outgoingWindow(long value)
        {
            if (value < 0L)
            {
                throw new IllegalArgumentException(String.format("Value %d too low for field \"outgoingWindow\"", value));
            }

            if (value > 4294967295L)
            {
                throw new IllegalArgumentException(String.format("Value %d too high for field \"outgoingWindow\"", value));
            }

            // Requires nextOutgoingId to have been the last field appended.
            assert lastFieldSet == INDEX_NEXT_OUTGOING_ID;
            int newLimit = limit() + FIELD_SIZE_OUTGOING_WINDOW;
            checkLimit(newLimit, maxLimit());
            buffer().putInt(limit(), (int) (value & 0xFFFFFFFFL), ByteOrder.BIG_ENDIAN);
            lastFieldSet = INDEX_OUTGOING_WINDOW;
            limit(newLimit);
            return this;
        }

        public Builder deliveryCount(long value)
        {
            if (value < 0L)
            {
                throw new IllegalArgumentException(String.format("Value %d too low for field \"deliveryCount\"", value));
            }

            if (value > 4294967295L)
            {
                throw new IllegalArgumentException(String.format("Value %d too high for field \"deliveryCount\"", value));
            }

            // Requires outgoingWindow to have been the last field appended.
            assert lastFieldSet == INDEX_OUTGOING_WINDOW;
            int newLimit = limit() + FIELD_SIZE_DELIVERY_COUNT;
            checkLimit(newLimit, maxLimit());
            buffer().putInt(limit(), (int) (value & 0xFFFFFFFFL), ByteOrder.BIG_ENDIAN);
            lastFieldSet = INDEX_DELIVERY_COUNT;
            limit(newLimit);
            return this;
        }

        public Builder linkCredit(long value)
        {
            if (value < 0L)
            {
                throw new IllegalArgumentException(String.format("Value %d too low for field \"linkCredit\"", value));
            }

            if (value > 4294967295L)
            {
                throw new IllegalArgumentException(String.format("Value %d too high for field \"linkCredit\"", value));
            }

            // Requires deliveryCount to have been the last field appended, so this setter
            // completes the 28-byte record.
            assert lastFieldSet == INDEX_DELIVERY_COUNT;
            int newLimit = limit() + FIELD_SIZE_LINK_CREDIT;
            checkLimit(newLimit, maxLimit());
            buffer().putInt(limit(), (int) (value & 0xFFFFFFFFL), ByteOrder.BIG_ENDIAN);
            lastFieldSet = INDEX_LINK_CREDIT;
            limit(newLimit);
            return this;
        }

        @Override
        public Builder wrap(
            MutableDirectBuffer buffer,
            int offset,
            int maxLimit)
        {
            super.wrap(buffer, offset, maxLimit);
            // Resetting the field tracker and moving the limit back to offset lets a reused
            // builder start a new record at the start of the wrapped region.
            lastFieldSet = -1;
            limit(offset);
            return this;
        }

        @Override
        public Builder wrap(
            ArrayFW.Builder<? extends ArrayFW<AmqpWindowExFW>, ? extends Flyweight.Builder<AmqpWindowExFW>, AmqpWindowExFW> array)
        {
            // Only the field-order tracker is reset here; where writing starts is left to the
            // inherited array wrap.
            super.wrap(array);
            lastFieldSet = -1;
            return this;
        }

        /**
         * Delegates to the parent and leaves lastFieldSet unchanged, so the field-order assertions
         * still apply to whatever is written next.
         */
        @Override
        public Builder rewrap()
        {
            super.rewrap();
            return this;
        }

        @Override
        public AmqpWindowExFW build()
        {
            // Building before linkCredit has been appended fails this assertion when assertions
            // are enabled; the tracker is then reset so the next record must begin again with
            // typeId.
            assert lastFieldSet == INDEX_LINK_CREDIT;
            lastFieldSet = -1;
            return super.build();
        }
    }
}
