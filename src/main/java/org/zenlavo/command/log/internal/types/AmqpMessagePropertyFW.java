/*
 * Reads and writes one tagged property record, where a single unsigned kind byte (0 to 12) picks
 * which value follows and that value always starts one byte later. Reading wraps a buffer region,
 * reads the kind, and wraps only the nested flyweight for that kind; the two long timestamps and
 * the int sequence are read straight from the buffer instead. limit() switches on the kind to find
 * where the record ends, and both wrap paths test that end against maxLimit. The nested Builder
 * writes the kind byte, then the value at the same place, and moves its limit to the end of what
 * it wrote. Each setter overwrites the same bytes, so the last one called decides the record.
 */
package org.zenlavo.command.log.internal.types;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.agrona.BitUtil;
import org.agrona.DirectBuffer;
import org.agrona.MutableDirectBuffer;

public final class AmqpMessagePropertyFW extends Flyweight
{
    /**
     * The kind is one byte at the very start of the record, and every value is placed after it.
     */
    private static final int FIELD_SIZE_KIND = BitUtil.SIZE_OF_BYTE;
    private static final int FIELD_OFFSET_KIND = 0;

    public static final int KIND_MESSAGE_ID = 0;
    /**
     * Every value offset works out to 1, because the kinds share one slot. For a record wrapped at
     * offset 100, any value begins at byte 101.
     */
    public static final int FIELD_OFFSET_MESSAGE_ID = FIELD_OFFSET_KIND + FIELD_SIZE_KIND;

    public static final int KIND_USER_ID = 1;
    public static final int FIELD_OFFSET_USER_ID = FIELD_OFFSET_KIND + FIELD_SIZE_KIND;

    public static final int KIND_TO = 2;
    public static final int FIELD_OFFSET_TO = FIELD_OFFSET_KIND + FIELD_SIZE_KIND;

    public static final int KIND_SUBJECT = 3;
    public static final int FIELD_OFFSET_SUBJECT = FIELD_OFFSET_KIND + FIELD_SIZE_KIND;

    public static final int KIND_REPLY_TO = 4;
    public static final int FIELD_OFFSET_REPLY_TO = FIELD_OFFSET_KIND + FIELD_SIZE_KIND;

    public static final int KIND_CORRELATION_ID = 5;
    public static final int FIELD_OFFSET_CORRELATION_ID = FIELD_OFFSET_KIND + FIELD_SIZE_KIND;

    public static final int KIND_CONTENT_TYPE = 6;
    public static final int FIELD_OFFSET_CONTENT_TYPE = FIELD_OFFSET_KIND + FIELD_SIZE_KIND;

    public static final int KIND_CONTENT_ENCODING = 7;
    public static final int FIELD_OFFSET_CONTENT_ENCODING = FIELD_OFFSET_KIND + FIELD_SIZE_KIND;

    public static final int KIND_ABSOLUTE_EXPIRY_TIME = 8;
    public static final int FIELD_OFFSET_ABSOLUTE_EXPIRY_TIME = FIELD_OFFSET_KIND + FIELD_SIZE_KIND;
    /**
     * The expiry time takes eight bytes, so a record of this kind ends at offset() + 9.
     */
    private static final int FIELD_SIZE_ABSOLUTE_EXPIRY_TIME = BitUtil.SIZE_OF_LONG;

    public static final int KIND_CREATION_TIME = 9;
    public static final int FIELD_OFFSET_CREATION_TIME = FIELD_OFFSET_KIND + FIELD_SIZE_KIND;
    private static final int FIELD_SIZE_CREATION_TIME = BitUtil.SIZE_OF_LONG;

    public static final int KIND_GROUP_ID = 10;
    public static final int FIELD_OFFSET_GROUP_ID = FIELD_OFFSET_KIND + FIELD_SIZE_KIND;

    public static final int KIND_GROUP_SEQUENCE = 11;
    public static final int FIELD_OFFSET_GROUP_SEQUENCE = FIELD_OFFSET_KIND + FIELD_SIZE_KIND;
    /**
     * The group sequence takes four bytes, so a record of this kind ends at offset() + 5. For
     * example, at offset 40 it ends at 45.
     */
    private static final int FIELD_SIZE_GROUP_SEQUENCE = BitUtil.SIZE_OF_INT;

    public static final int KIND_REPLY_TO_GROUP_ID = 12;
    public static final int FIELD_OFFSET_REPLY_TO_GROUP_ID = FIELD_OFFSET_KIND + FIELD_SIZE_KIND;

    /**
     * Reusable nested readers, one per variable-length kind. A wrap positions only the one that
     * matches the current kind. Any other keeps pointing at whatever region it was last wrapped
     * to, not at this record.
     */
    private final AmqpMessageIdFW messageIdRO = new AmqpMessageIdFW();
    private final AmqpBinaryFW userIdRO = new AmqpBinaryFW();
    private final String8FW toRO = new String8FW();
    private final String8FW subjectRO = new String8FW();
    private final String8FW replyToRO = new String8FW();
    private final AmqpMessageIdFW correlationIdRO = new AmqpMessageIdFW();
    private final String8FW contentTypeRO = new String8FW();
    private final String8FW contentEncodingRO = new String8FW();
    private final String8FW groupIdRO = new String8FW();
    private final String8FW replyToGroupIdRO = new String8FW();

    public int kind()
    {
        // The mask makes the kind unsigned, 0 to 255. A stored 0xFF reads as 255 rather than -1
        // and lands in the default branch of every switch.
        return buffer().getByte(offset() + FIELD_OFFSET_KIND) & 0xff;
    }

    /**
     * Like the other variable-length accessors, this returns the shared nested reader without
     * checking the kind. Its contents describe this record only when kind() is KIND_MESSAGE_ID and
     * the record has been wrapped.
     */
    public AmqpMessageIdFW messageId()
    {
        return messageIdRO;
    }

    public AmqpBinaryFW userId()
    {
        return userIdRO;
    }

    public String8FW to()
    {
        return toRO;
    }

    public String8FW subject()
    {
        return subjectRO;
    }

    public String8FW replyTo()
    {
        return replyToRO;
    }

    public AmqpMessageIdFW correlationId()
    {
        return correlationIdRO;
    }

    public String8FW contentType()
    {
        return contentTypeRO;
    }

    public String8FW contentEncoding()
    {
        return contentEncodingRO;
    }

    /**
     * Reads eight bytes just past the kind byte whatever the kind is. The value is only meaningful
     * for KIND_ABSOLUTE_EXPIRY_TIME.
     */
    public long absoluteExpiryTime()
    {
        return buffer().getLong(offset() + FIELD_OFFSET_ABSOLUTE_EXPIRY_TIME);
    }

    public long creationTime()
    {
        return buffer().getLong(offset() + FIELD_OFFSET_CREATION_TIME);
    }

    public String8FW groupId()
    {
        return groupIdRO;
    }

    /**
     * Reads four bytes just past the kind byte. It is only meaningful for KIND_GROUP_SEQUENCE.
     */
    public int groupSequence()
    {
        return buffer().getInt(offset() + FIELD_OFFSET_GROUP_SEQUENCE);
    }

    public String8FW replyToGroupId()
    {
        return replyToGroupIdRO;
    }

    @Override
    public AmqpMessagePropertyFW tryWrap(
        DirectBuffer buffer,
        int offset,
        int maxLimit)
    {
        // If the base check rejects the region, the method returns null before the kind byte is
        // read.
        if (super.tryWrap(buffer, offset, maxLimit) == null)
        {
            return null;
        }

        // Only variable-length kinds have a case here. The timestamp kinds, the group sequence and
        // unknown kinds wrap nothing and rely on the limit check below.
        switch (kind())
        {
        case KIND_MESSAGE_ID:
            // A null from the nested reader means its value does not fit, so the whole record is
            // rejected too.
            if (messageIdRO.tryWrap(buffer, offset + FIELD_OFFSET_MESSAGE_ID, maxLimit) == null)
            {
                 return null;
            }
            break;
        case KIND_USER_ID:
            if (userIdRO.tryWrap(buffer, offset + FIELD_OFFSET_USER_ID, maxLimit) == null)
            {
                 return null;
            }
            break;
        case KIND_TO:
            if (toRO.tryWrap(buffer, offset + FIELD_OFFSET_TO, maxLimit) == null)
            {
                 return null;
            }
            break;
        case KIND_SUBJECT:
            if (subjectRO.tryWrap(buffer, offset + FIELD_OFFSET_SUBJECT, maxLimit) == null)
            {
                 return null;
            }
            break;
        case KIND_REPLY_TO:
            if (replyToRO.tryWrap(buffer, offset + FIELD_OFFSET_REPLY_TO, maxLimit) == null)
            {
                 return null;
            }
            break;
        case KIND_CORRELATION_ID:
            if (correlationIdRO.tryWrap(buffer, offset + FIELD_OFFSET_CORRELATION_ID, maxLimit) == null)
            {
                 return null;
            }
            break;
        case KIND_CONTENT_TYPE:
            if (contentTypeRO.tryWrap(buffer, offset + FIELD_OFFSET_CONTENT_TYPE, maxLimit) == null)
            {
                 return null;
            }
            break;
        case KIND_CONTENT_ENCODING:
            if (contentEncodingRO.tryWrap(buffer, offset + FIELD_OFFSET_CONTENT_ENCODING, maxLimit) == null)
            {
                 return null;
            }
            break;
        case KIND_GROUP_ID:
            if (groupIdRO.tryWrap(buffer, offset + FIELD_OFFSET_GROUP_ID, maxLimit) == null)
            {
                 return null;
            }
            break;
        case KIND_REPLY_TO_GROUP_ID:
            if (replyToGroupIdRO.tryWrap(buffer, offset + FIELD_OFFSET_REPLY_TO_GROUP_ID, maxLimit) == null)
            {
                 return null;
            }
            break;
        }

        // For fixed-size kinds this is the only bounds test. A creation time at offset 100 needs
        // maxLimit of at least 109. An unknown kind passes whenever offset() is within maxLimit,
        // because its limit is offset() itself.
        if (limit() > maxLimit)
        {
            return null;
        }

        return this;
    }

    @Override
    public AmqpMessagePropertyFW wrap(
        DirectBuffer buffer,
        int offset,
        int maxLimit)
    {
        // This is the non-null counterpart of tryWrap. It makes the same per-kind choice but
        // relies on the nested wrap calls and checkLimit to reject oversize records.
        super.wrap(buffer, offset, maxLimit);

        switch (kind())
        {
        case KIND_MESSAGE_ID:
            messageIdRO.wrap(buffer, offset + FIELD_OFFSET_MESSAGE_ID, maxLimit);
            break;
        case KIND_USER_ID:
            userIdRO.wrap(buffer, offset + FIELD_OFFSET_USER_ID, maxLimit);
            break;
        case KIND_TO:
            toRO.wrap(buffer, offset + FIELD_OFFSET_TO, maxLimit);
            break;
        case KIND_SUBJECT:
            subjectRO.wrap(buffer, offset + FIELD_OFFSET_SUBJECT, maxLimit);
            break;
        case KIND_REPLY_TO:
            replyToRO.wrap(buffer, offset + FIELD_OFFSET_REPLY_TO, maxLimit);
            break;
        case KIND_CORRELATION_ID:
            correlationIdRO.wrap(buffer, offset + FIELD_OFFSET_CORRELATION_ID, maxLimit);
            break;
        case KIND_CONTENT_TYPE:
            contentTypeRO.wrap(buffer, offset + FIELD_OFFSET_CONTENT_TYPE, maxLimit);
            break;
        case KIND_CONTENT_ENCODING:
            contentEncodingRO.wrap(buffer, offset + FIELD_OFFSET_CONTENT_ENCODING, maxLimit);
            break;
        case KIND_GROUP_ID:
            groupIdRO.wrap(buffer, offset + FIELD_OFFSET_GROUP_ID, maxLimit);
            break;
        case KIND_REPLY_TO_GROUP_ID:
            replyToGroupIdRO.wrap(buffer, offset + FIELD_OFFSET_REPLY_TO_GROUP_ID, maxLimit);
            break;
        }

        // The end is computed after the nested reader is wrapped, because limit() delegates to
        // that reader for variable-length kinds.
        checkLimit(limit(), maxLimit);
        return this;
    }

    @Override
    public int limit()
    {
        // Variable-length kinds take their end from the nested reader wrapped for them. Fixed-size
        // kinds add the one-byte kind and the value size to offset().
        switch (kind())
        {
        case KIND_MESSAGE_ID:
            return messageId().limit();
        case KIND_USER_ID:
            return userId().limit();
        case KIND_TO:
            return to().limit();
        case KIND_SUBJECT:
            return subject().limit();
        case KIND_REPLY_TO:
            return replyTo().limit();
        case KIND_CORRELATION_ID:
            return correlationId().limit();
        case KIND_CONTENT_TYPE:
            return contentType().limit();
        case KIND_CONTENT_ENCODING:
            return contentEncoding().limit();
        case KIND_ABSOLUTE_EXPIRY_TIME:
            return offset() + FIELD_OFFSET_ABSOLUTE_EXPIRY_TIME + FIELD_SIZE_ABSOLUTE_EXPIRY_TIME;
        case KIND_CREATION_TIME:
            return offset() + FIELD_OFFSET_CREATION_TIME + FIELD_SIZE_CREATION_TIME;
        case KIND_GROUP_ID:
            return groupId().limit();
        case KIND_GROUP_SEQUENCE:
            return offset() + FIELD_OFFSET_GROUP_SEQUENCE + FIELD_SIZE_GROUP_SEQUENCE;
        case KIND_REPLY_TO_GROUP_ID:
            return replyToGroupId().limit();
        // An unknown kind counts as zero length, so its end does not even cover the kind byte.
        default:
            return offset();
        }
    }

    @Override
    public String toString()
    {
        // Each kind is printed through the accessor that matches it. Numeric kinds use %d, and the
        // nested readers supply their own text through %s.
        switch (kind())
        {
        case KIND_MESSAGE_ID:
            return String.format("AMQP_MESSAGE_PROPERTY [messageId=%s]", messageId());
        case KIND_USER_ID:
            return String.format("AMQP_MESSAGE_PROPERTY [userId=%s]", userId());
        case KIND_TO:
            return String.format("AMQP_MESSAGE_PROPERTY [to=%s]", to());
        case KIND_SUBJECT:
            return String.format("AMQP_MESSAGE_PROPERTY [subject=%s]", subject());
        case KIND_REPLY_TO:
            return String.format("AMQP_MESSAGE_PROPERTY [replyTo=%s]", replyTo());
        case KIND_CORRELATION_ID:
            return String.format("AMQP_MESSAGE_PROPERTY [correlationId=%s]", correlationId());
        case KIND_CONTENT_TYPE:
            return String.format("AMQP_MESSAGE_PROPERTY [contentType=%s]", contentType());
        case KIND_CONTENT_ENCODING:
            return String.format("AMQP_MESSAGE_PROPERTY [contentEncoding=%s]", contentEncoding());
        case KIND_ABSOLUTE_EXPIRY_TIME:
            return String.format("AMQP_MESSAGE_PROPERTY [absoluteExpiryTime=%d]", absoluteExpiryTime());
        case KIND_CREATION_TIME:
            return String.format("AMQP_MESSAGE_PROPERTY [creationTime=%d]", creationTime());
        case KIND_GROUP_ID:
            return String.format("AMQP_MESSAGE_PROPERTY [groupId=%s]", groupId());
        case KIND_GROUP_SEQUENCE:
            return String.format("AMQP_MESSAGE_PROPERTY [groupSequence=%d]", groupSequence());
        case KIND_REPLY_TO_GROUP_ID:
            return String.format("AMQP_MESSAGE_PROPERTY [replyToGroupId=%s]", replyToGroupId());
        default:
            return "AMQP_MESSAGE_PROPERTY [unknown]";
        }
    }

    /**
     * The Builder writes one property record into a mutable buffer region starting at offset().
     * After wrap, call exactly one value setter. Each setter writes the kind itself, so calling
     * kind() beforehand is not needed.
     */
    public static final class Builder extends Flyweight.Builder<AmqpMessagePropertyFW>
    {
        /**
         * Reusable nested builders, one per variable-length kind. Each is re-wrapped at the value
         * position on every use.
         */
        private final AmqpMessageIdFW.Builder messageIdRW = new AmqpMessageIdFW.Builder();
        private final AmqpBinaryFW.Builder userIdRW = new AmqpBinaryFW.Builder();
        private final String8FW.Builder toRW = new String8FW.Builder();
        private final String8FW.Builder subjectRW = new String8FW.Builder();
        private final String8FW.Builder replyToRW = new String8FW.Builder();
        private final AmqpMessageIdFW.Builder correlationIdRW = new AmqpMessageIdFW.Builder();
        private final String8FW.Builder contentTypeRW = new String8FW.Builder();
        private final String8FW.Builder contentEncodingRW = new String8FW.Builder();
        private final String8FW.Builder groupIdRW = new String8FW.Builder();
        private final String8FW.Builder replyToGroupIdRW = new String8FW.Builder();

        public Builder()
        {
            super(new AmqpMessagePropertyFW());
        }

        /**
         * Kind setter. It is public, but the value setters already call it with the matching
         * constant.
         */
        public Builder kind(
            int kind)
        {
            // Only the low eight bits are stored, so a kind of 256 would be written as 0.
            buffer().putByte(offset() + FIELD_OFFSET_KIND, (byte) (kind & 0xff));
            return this;
        }

        private AmqpMessageIdFW.Builder messageId()
        {
            // The nested builder gets the same maxLimit as this one. Anything it writes is
            // therefore bounded by the outer record's limit.
            return messageIdRW.wrap(buffer(), offset() + FIELD_OFFSET_MESSAGE_ID, maxLimit());
        }

        public Builder messageId(
            Consumer<AmqpMessageIdFW.Builder> mutator)
        {
            // The kind is written first, then the caller's mutator fills the nested builder placed
            // one byte later.
            kind(KIND_MESSAGE_ID);
            AmqpMessageIdFW.Builder messageId = messageId();
            mutator.accept(messageId);
            // build() finishes the nested value, and its limit becomes this record's end.
            limit(messageId.build().limit());
            return this;
        }

        private AmqpBinaryFW.Builder userId()
        {
            return userIdRW.wrap(buffer(), offset() + FIELD_OFFSET_USER_ID, maxLimit());
        }

        public Builder userId(
            Consumer<AmqpBinaryFW.Builder> mutator)
        {
            kind(KIND_USER_ID);
            AmqpBinaryFW.Builder userId = userId();
            mutator.accept(userId);
            limit(userId.build().limit());
            return this;
        }

        private String8FW.Builder to()
        {
            return toRW.wrap(buffer(), offset() + FIELD_OFFSET_TO, maxLimit());
        }

        public Builder to(
            String value)
        {
            // A null string writes neither the kind nor a value. The limit is set just past the
            // kind byte, and that byte keeps whatever the buffer already held there.
            if (value == null)
            {
                limit(offset() + FIELD_OFFSET_TO);
            }
            else
            {
                kind(KIND_TO);
                String8FW.Builder to = to();
                // The string is stored as UTF-8 through the nested builder. The record's end then
                // follows the nested value's encoded length.
                to.set(value, StandardCharsets.UTF_8);
                limit(to.build().limit());
            }
            return this;
        }

        private String8FW.Builder subject()
        {
            return subjectRW.wrap(buffer(), offset() + FIELD_OFFSET_SUBJECT, maxLimit());
        }

        public Builder subject(
            String value)
        {
            if (value == null)
            {
                // Null handling matches to(): the record spans one byte and the kind byte is left
                // untouched.
                limit(offset() + FIELD_OFFSET_SUBJECT);
            }
            else
            {
                kind(KIND_SUBJECT);
                String8FW.Builder subject = subject();
                subject.set(value, StandardCharsets.UTF_8);
                limit(subject.build().limit());
            }
            return this;
        }

        private String8FW.Builder replyTo()
        {
            return replyToRW.wrap(buffer(), offset() + FIELD_OFFSET_REPLY_TO, maxLimit());
        }

        public Builder replyTo(
            String value)
        {
            if (value == null)
            {
                // Null handling matches to(): the record spans one byte and the kind byte is left
                // untouched.
                limit(offset() + FIELD_OFFSET_REPLY_TO);
            }
            else
            {
                kind(KIND_REPLY_TO);
                String8FW.Builder replyTo = replyTo();
                replyTo.set(value, StandardCharsets.UTF_8);
                limit(replyTo.build().limit());
            }
            return this;
        }

        private AmqpMessageIdFW.Builder correlationId()
        {
            return correlationIdRW.wrap(buffer(), offset() + FIELD_OFFSET_CORRELATION_ID, maxLimit());
        }

        public Builder correlationId(
            Consumer<AmqpMessageIdFW.Builder> mutator)
        {
            // Same sequence as messageId(): write the kind, let the mutator fill the nested value,
            // then take its limit.
            kind(KIND_CORRELATION_ID);
            AmqpMessageIdFW.Builder correlationId = correlationId();
            mutator.accept(correlationId);
            limit(correlationId.build().limit());
            return this;
        }

        private String8FW.Builder contentType()
        {
            return contentTypeRW.wrap(buffer(), offset() + FIELD_OFFSET_CONTENT_TYPE, maxLimit());
        }

        public Builder contentType(
            String value)
        {
            if (value == null)
            {
                // Null handling matches to(): the record spans one byte and the kind byte is left
                // untouched.
                limit(offset() + FIELD_OFFSET_CONTENT_TYPE);
            }
            else
            {
                kind(KIND_CONTENT_TYPE);
                String8FW.Builder contentType = contentType();
                contentType.set(value, StandardCharsets.UTF_8);
                limit(contentType.build().limit());
            }
            return this;
        }

        private String8FW.Builder contentEncoding()
        {
            return contentEncodingRW.wrap(buffer(), offset() + FIELD_OFFSET_CONTENT_ENCODING, maxLimit());
        }

        public Builder contentEncoding(
            String value)
        {
            if (value == null)
            {
                // Null handling matches to(): the record spans one byte and the kind byte is left
                // untouched.
                limit(offset() + FIELD_OFFSET_CONTENT_ENCODING);
            }
            else
            {
                kind(KIND_CONTENT_ENCODING);
                String8FW.Builder contentEncoding = contentEncoding();
                contentEncoding.set(value, StandardCharsets.UTF_8);
                limit(contentEncoding.build().limit());
            }
            return this;
        }

        public Builder absoluteExpiryTime(
            long absoluteExpiryTime)
        {
            // The end is checked before any byte is written, so a failed check leaves even the
            // kind byte unwritten. At offset 100 with maxLimit 108, the new limit of 109 is
            // rejected.
            int newLimit = offset() + FIELD_OFFSET_ABSOLUTE_EXPIRY_TIME + FIELD_SIZE_ABSOLUTE_EXPIRY_TIME;
            checkLimit(newLimit, maxLimit());
            kind(KIND_ABSOLUTE_EXPIRY_TIME);
            buffer().putLong(offset() + FIELD_OFFSET_ABSOLUTE_EXPIRY_TIME, absoluteExpiryTime);
            limit(newLimit);
            return this;
        }

        public Builder creationTime(
            long creationTime)
        {
            // Same check-then-write order as absoluteExpiryTime(): an eight-byte value ending at
            // offset() + 9.
            int newLimit = offset() + FIELD_OFFSET_CREATION_TIME + FIELD_SIZE_CREATION_TIME;
            checkLimit(newLimit, maxLimit());
            kind(KIND_CREATION_TIME);
            buffer().putLong(offset() + FIELD_OFFSET_CREATION_TIME, creationTime);
            limit(newLimit);
            return this;
        }

        private String8FW.Builder groupId()
        {
            return groupIdRW.wrap(buffer(), offset() + FIELD_OFFSET_GROUP_ID, maxLimit());
        }

        public Builder groupId(
            String value)
        {
            if (value == null)
            {
                // Null handling matches to(): the record spans one byte and the kind byte is left
                // untouched.
                limit(offset() + FIELD_OFFSET_GROUP_ID);
            }
            else
            {
                kind(KIND_GROUP_ID);
                String8FW.Builder groupId = groupId();
                groupId.set(value, StandardCharsets.UTF_8);
                limit(groupId.build().limit());
            }
            return this;
        }

        public Builder groupSequence(
            int groupSequence)
        {
            // A four-byte value, so the record ends at offset() + 5. It is checked before the kind
            // or the value is written.
            int newLimit = offset() + FIELD_OFFSET_GROUP_SEQUENCE + FIELD_SIZE_GROUP_SEQUENCE;
            checkLimit(newLimit, maxLimit());
            kind(KIND_GROUP_SEQUENCE);
            buffer().putInt(offset() + FIELD_OFFSET_GROUP_SEQUENCE, groupSequence);
            limit(newLimit);
            return this;
        }

        private String8FW.Builder replyToGroupId()
        {
            return replyToGroupIdRW.wrap(buffer(), offset() + FIELD_OFFSET_REPLY_TO_GROUP_ID, maxLimit());
        }

        public Builder replyToGroupId(
            String value)
        {
            if (value == null)
            {
                // Null handling matches to(): the record spans one byte and the kind byte is left
                // untouched.
                limit(offset() + FIELD_OFFSET_REPLY_TO_GROUP_ID);
            }
            else
            {
                kind(KIND_REPLY_TO_GROUP_ID);
                String8FW.Builder replyToGroupId = replyToGroupId();
                replyToGroupId.set(value, StandardCharsets.UTF_8);
                limit(replyToGroupId.build().limit());
            }
            return this;
        }

        /**
         * Overridden only to return this Builder type, so that wrap can be chained straight into a
         * value setter.
         */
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
