/*
 * Reads and writes an AMQP message id in place: one unsigned kind byte, then either an 8-byte
 * ulong or a nested String8FW or AmqpBinaryFW that starts right after the tag. Wrapping reads the
 * tag and binds only the child flyweight for that kind, and limit() then takes its end from that
 * child. Because of this, the child must be wrapped before limit() is asked. The Builder writes
 * the tag and delegates to a reused child builder, then moves its own limit to the end of the
 * built child. Tags other than 0 to 3 bind no child, and the value has zero length.
 */
package org.zenlavo.command.log.internal.types;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.agrona.BitUtil;
import org.agrona.DirectBuffer;
import org.agrona.MutableDirectBuffer;

/**
 * One of AMQP's four message-id forms: a one-byte kind tag, then the value of that kind.
 */
public final class AmqpMessageIdFW extends Flyweight
{
    private static final int FIELD_SIZE_KIND = BitUtil.SIZE_OF_BYTE;
    private static final int FIELD_OFFSET_KIND = 0;

    public static final int KIND_ULONG = 0;
    public static final int FIELD_OFFSET_ULONG = FIELD_OFFSET_KIND + FIELD_SIZE_KIND;
    private static final int FIELD_SIZE_ULONG = BitUtil.SIZE_OF_LONG;

    public static final int KIND_UUID = 1;
    public static final int FIELD_OFFSET_UUID = FIELD_OFFSET_KIND + FIELD_SIZE_KIND;

    public static final int KIND_BINARY = 2;
    public static final int FIELD_OFFSET_BINARY = FIELD_OFFSET_KIND + FIELD_SIZE_KIND;

    public static final int KIND_STRING = 3;
    public static final int FIELD_OFFSET_STRING = FIELD_OFFSET_KIND + FIELD_SIZE_KIND;

    /**
     * One reused reader per child kind. Only the one matching kind() is rebound by the latest
     * wrap, so callers should use just the accessor for that kind.
     */
    private final String8FW uuidRO = new String8FW();
    private final AmqpBinaryFW binaryRO = new AmqpBinaryFW();
    private final String8FW stringRO = new String8FW();

    public int kind()
    {
        // Masked with 0xff so the tag reads as 0 to 255 rather than a negative byte.
        return buffer().getByte(offset() + FIELD_OFFSET_KIND) & 0xff;
    }

    public long ulong()
    {
        return buffer().getLong(offset() + FIELD_OFFSET_ULONG);
    }

    public String8FW uuid()
    {
        return uuidRO;
    }

    public AmqpBinaryFW binary()
    {
        return binaryRO;
    }

    public String8FW string()
    {
        return stringRO;
    }

    @Override
    public AmqpMessageIdFW tryWrap(
        DirectBuffer buffer,
        int offset,
        int maxLimit)
    {
        if (super.tryWrap(buffer, offset, maxLimit) == null)
        {
            return null;
        }

        // KIND_ULONG has no child to bind, and unknown tags bind nothing. Both rely on the limit
        // check below.
        switch (kind())
        {
        case KIND_UUID:
            if (uuidRO.tryWrap(buffer, offset + FIELD_OFFSET_UUID, maxLimit) == null)
            {
                return null;
            }
            break;
        case KIND_BINARY:
            if (binaryRO.tryWrap(buffer, offset + FIELD_OFFSET_BINARY, maxLimit) == null)
            {
                return null;
            }
            break;
        case KIND_STRING:
            if (stringRO.tryWrap(buffer, offset + FIELD_OFFSET_STRING, maxLimit) == null)
            {
                return null;
            }
            break;
        }

        // For a ulong, this is the only check that all 8 bytes fit. For the child kinds it repeats
        // the bound that the child has already proved.
        if (limit() > maxLimit)
        {
            return null;
        }

        return this;
    }

    @Override
    public AmqpMessageIdFW wrap(
        DirectBuffer buffer,
        int offset,
        int maxLimit)
    {
        super.wrap(buffer, offset, maxLimit);

        switch (kind())
        {
        case KIND_UUID:
            uuidRO.wrap(buffer, offset + FIELD_OFFSET_UUID, maxLimit);
            break;
        case KIND_BINARY:
            binaryRO.wrap(buffer, offset + FIELD_OFFSET_BINARY, maxLimit);
            break;
        case KIND_STRING:
            stringRO.wrap(buffer, offset + FIELD_OFFSET_STRING, maxLimit);
            break;
        }

        checkLimit(limit(), maxLimit);
        return this;
    }

    @Override
    public int limit()
    {
        // Child kinds return the child's end, so this is only meaningful after wrap or tryWrap has
        // bound that child. For example, a ulong at offset 20 ends at 20 + 1 + 8 = 29.
        switch (kind())
        {
        case KIND_ULONG:
            return offset() + FIELD_OFFSET_ULONG + FIELD_SIZE_ULONG;
        case KIND_UUID:
            return uuid().limit();
        case KIND_BINARY:
            return binary().limit();
        case KIND_STRING:
            return string().limit();
        default:
            // An unknown tag is treated as an empty value ending at its own offset.
            return offset();
        }
    }

    @Override
    public String toString()
    {
        switch (kind())
        {
        case KIND_ULONG:
            return String.format("AMQP_MESSAGE_ID [ulong=%d]", ulong());
        case KIND_UUID:
            return String.format("AMQP_MESSAGE_ID [uuid=%s]", uuid());
        case KIND_BINARY:
            return String.format("AMQP_MESSAGE_ID [binary=%s]", binary());
        case KIND_STRING:
            return String.format("AMQP_MESSAGE_ID [string=%s]", string());
        default:
            return "AMQP_MESSAGE_ID [unknown]";
        }
    }

    public static final class Builder extends Flyweight.Builder<AmqpMessageIdFW>
    {
        /**
         * Child builders are reused across calls. Each setter rewraps the one it needs just past
         * the tag byte.
         */
        private final String8FW.Builder uuidRW = new String8FW.Builder();
        private final AmqpBinaryFW.Builder binaryRW = new AmqpBinaryFW.Builder();
        private final String8FW.Builder stringRW = new String8FW.Builder();

        public Builder()
        {
            super(new AmqpMessageIdFW());
        }

        private Builder kind(
            int kind)
        {
            // Writes the tag with no bounds check of its own. ulong() checks before calling this,
            // while the three child setters write the tag before the child checks its space.
            buffer().putByte(offset() + FIELD_OFFSET_KIND, (byte) kind);
            return this;
        }

        public Builder ulong(
            long value)
        {
            // At offset 10 this is 10 + 1 + 8 = 19.
            int newLimit = offset() + FIELD_OFFSET_ULONG + FIELD_SIZE_ULONG;
            checkLimit(newLimit, maxLimit());
            kind(KIND_ULONG);
            buffer().putLong(offset() + FIELD_OFFSET_ULONG, value);
            limit(newLimit);
            return this;
        }

        public Builder uuid(
            String value)
        {
            kind(KIND_UUID);
            // The child starts right after the tag and shares this builder's maxLimit. A value
            // that does not fit therefore throws from the child's set.
            String8FW.Builder uuid = uuidRW.wrap(buffer(), offset() + FIELD_OFFSET_UUID, maxLimit());
            uuid.set(value, StandardCharsets.UTF_8);
            // build() wraps the child reader over what was written, so its limit is the true end
            // of the encoded string.
            limit(uuid.build().limit());
            return this;
        }

        public Builder binary(
            Consumer<AmqpBinaryFW.Builder> mutator)
        {
            kind(KIND_BINARY);
            AmqpBinaryFW.Builder binary = binaryRW.wrap(buffer(), offset() + FIELD_OFFSET_BINARY, maxLimit());
            // The mutator writes the binary, for example b.bytes(value, 1, 3). build() then reads
            // its length back to find the end.
            mutator.accept(binary);
            limit(binary.build().limit());
            return this;
        }

        public Builder string(
            String value)
        {
            kind(KIND_STRING);
            String8FW.Builder string = stringRW.wrap(buffer(), offset() + FIELD_OFFSET_STRING, maxLimit());
            string.set(value, StandardCharsets.UTF_8);
            limit(string.build().limit());
            return this;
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
    }
}
