/*
 * Reads and writes an AMQP binary value in place over an Agrona buffer: a 4-byte int length, then
 * that many bytes, so the value ends at offset + 4 + length. The reader's wrap and tryWrap first
 * confirm that the header fits before maxLimit, and only then trust the stored length to find the
 * end. The Builder writes the length and copies the bytes in one call, moving its limit to the
 * value's end.
 */
package org.zenlavo.command.log.internal.types;

import org.agrona.BitUtil;
import org.agrona.DirectBuffer;
import org.agrona.MutableDirectBuffer;
import org.agrona.concurrent.UnsafeBuffer;

/**
 * AMQP binary: a 4-byte length, then that many bytes.
 */
public final class AmqpBinaryFW extends Flyweight
{
    private static final int FIELD_OFFSET_LENGTH = 0;
    private static final int FIELD_SIZE_LENGTH = BitUtil.SIZE_OF_INT;

    public static final int FIELD_OFFSET_BYTES = FIELD_OFFSET_LENGTH + FIELD_SIZE_LENGTH;

    /**
     * Starts as an empty placeholder; each bytes() call rebinds it over the current value without
     * copying.
     */
    private final UnsafeBuffer bytesRO = new UnsafeBuffer(new byte[0]);

    public int length()
    {
        return buffer().getInt(offset() + FIELD_OFFSET_LENGTH);
    }

    /**
     * A view of the bytes in the wrapped buffer, valid until this flyweight is wrapped again.
     */
    public DirectBuffer bytes()
    {
        bytesRO.wrap(buffer(), offset() + FIELD_OFFSET_BYTES, length());
        return bytesRO;
    }

    @Override
    public AmqpBinaryFW tryWrap(
        DirectBuffer buffer,
        int offset,
        int maxLimit)
    {
        // The header check must run before limit(), because limit() reads the length field. For
        // example, at offset 10 with maxLimit 13 the header would end at 14, so null is returned
        // before any length is read.
        if (super.tryWrap(buffer, offset, maxLimit) == null ||
            offset + FIELD_OFFSET_BYTES > maxLimit ||
            limit() > maxLimit)
        {
            return null;
        }

        return this;
    }

    @Override
    public AmqpBinaryFW wrap(
        DirectBuffer buffer,
        int offset,
        int maxLimit)
    {
        super.wrap(buffer, offset, maxLimit);
        // Same order as tryWrap: prove the header fits, then check the end it implies.
        checkLimit(offset + FIELD_OFFSET_BYTES, maxLimit);
        checkLimit(limit(), maxLimit);
        return this;
    }

    @Override
    public int limit()
    {
        // Length 3 at offset 10 gives 10 + 4 + 3 = 17.
        return offset() + FIELD_OFFSET_BYTES + length();
    }

    @Override
    public String toString()
    {
        // Copies the bytes out because BitUtil.toHex takes a byte array.
        byte[] bytes = new byte[length()];
        buffer().getBytes(offset() + FIELD_OFFSET_BYTES, bytes);
        return String.format("AMQP_BINARY [length=%d, bytes=%s]", length(), BitUtil.toHex(bytes));
    }

    public static final class Builder extends Flyweight.Builder<AmqpBinaryFW>
    {
        public Builder()
        {
            super(new AmqpBinaryFW());
        }

        @Override
        public Builder wrap(
            MutableDirectBuffer buffer,
            int offset,
            int maxLimit)
        {
            super.wrap(buffer, offset, maxLimit);
            return this;
        }

        public Builder bytes(
            DirectBuffer value,
            int offset,
            int length)
        {
            // The offset parameter indexes into value, not into this buffer. The limit check runs
            // before any write, so an oversized value leaves the buffer untouched.
            int newLimit = offset() + FIELD_OFFSET_BYTES + length;
            checkLimit(newLimit, maxLimit());
            buffer().putInt(offset() + FIELD_OFFSET_LENGTH, length);
            buffer().putBytes(offset() + FIELD_OFFSET_BYTES, value, offset, length);
            limit(newLimit);
            return this;
        }
    }
}
