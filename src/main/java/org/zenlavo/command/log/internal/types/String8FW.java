/*
 * Reads and writes a short string in place: one unsigned length byte, then that many encoded
 * bytes, so a value ends at offset + 1 + length. Readers check that the length byte fits before
 * maxLimit before trusting it to compute limit(). The Builder encodes the string first, rejects
 * values over 255 bytes, and checks space before writing anything.
 */
package org.zenlavo.command.log.internal.types;

import java.nio.charset.Charset;

import org.agrona.BitUtil;
import org.agrona.DirectBuffer;
import org.agrona.MutableDirectBuffer;

/**
 * A string of at most 255 bytes: one unsigned length byte holding the encoded byte count, then the
 * bytes.
 */
public final class String8FW extends Flyweight
{
    private static final int FIELD_OFFSET_LENGTH = 0;
    private static final int FIELD_SIZE_LENGTH = BitUtil.SIZE_OF_BYTE;

    public static final int FIELD_OFFSET_VALUE = FIELD_OFFSET_LENGTH + FIELD_SIZE_LENGTH;

    /**
     * The largest count that the one-byte length field can hold.
     */
    private static final int MAX_LENGTH = 0xff;

    public int length()
    {
        // Masked so that a stored count above 127, for example 200, reads back as 200 rather than
        // as a negative byte.
        return buffer().getByte(offset() + FIELD_OFFSET_LENGTH) & 0xff;
    }

    public String asString()
    {
        // Always decodes as UTF-8, whatever charset set() used, so values written in another
        // charset may not read back equal.
        return buffer().getStringWithoutLengthUtf8(offset() + FIELD_OFFSET_VALUE, length());
    }

    @Override
    public String8FW tryWrap(
        DirectBuffer buffer,
        int offset,
        int maxLimit)
    {
        // The length byte must lie within maxLimit before limit() reads it to find the end.
        if (super.tryWrap(buffer, offset, maxLimit) == null ||
            offset + FIELD_OFFSET_VALUE > maxLimit ||
            limit() > maxLimit)
        {
            return null;
        }

        return this;
    }

    @Override
    public String8FW wrap(
        DirectBuffer buffer,
        int offset,
        int maxLimit)
    {
        super.wrap(buffer, offset, maxLimit);
        checkLimit(offset + FIELD_OFFSET_VALUE, maxLimit);
        checkLimit(limit(), maxLimit);
        return this;
    }

    @Override
    public int limit()
    {
        // "queue-é" encodes to 8 bytes, so at offset 10 this is 10 + 1 + 8 = 19.
        return offset() + FIELD_OFFSET_VALUE + length();
    }

    @Override
    public String toString()
    {
        return String.format("\"%s\"", asString());
    }

    public static final class Builder extends Flyweight.Builder<String8FW>
    {
        public Builder()
        {
            super(new String8FW());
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

        /**
         * Throws IndexOutOfBoundsException when the encoded value does not fit before maxLimit, and
         * IllegalArgumentException when it is longer than the length byte can hold.
         */
        public Builder set(
            String value,
            Charset charset)
        {
            // The limit applies to encoded bytes, not characters: "queue-é" is 7 characters but 8
            // UTF-8 bytes.
            byte[] bytes = value.getBytes(charset);
            if (bytes.length > MAX_LENGTH)
            {
                throw new IllegalArgumentException(String.format("Value of %d bytes too long for String8", bytes.length));
            }

            int newLimit = offset() + FIELD_OFFSET_VALUE + bytes.length;
            // Checked before the length byte is written, so a failing call leaves the buffer as it
            // was.
            checkLimit(newLimit, maxLimit());
            buffer().putByte(offset() + FIELD_OFFSET_LENGTH, (byte) bytes.length);
            buffer().putBytes(offset() + FIELD_OFFSET_VALUE, bytes);
            limit(newLimit);
            return this;
        }
    }
}
