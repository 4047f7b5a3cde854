/*
 * Round-trips AMQP message properties through the builder and reader at a non-zero offset in one
 * fresh buffer per test. Each test writes with propertyRW, rewraps propertyRO up to the built
 * limit, and checks the kind, the value, the byte-exact limit and toString. Other tests cover
 * truncated input, unknown kinds and builds that overrun maxLimit.
 */
package org.zenlavo.command.log.internal.types;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.agrona.concurrent.UnsafeBuffer;
import org.junit.jupiter.api.Test;

public class AmqpMessagePropertyFWTest
{
    /**
     * A non-zero start catches offsets that are computed from 0 instead of from the wrap offset.
     */
    private static final int OFFSET = 10;

    private final UnsafeBuffer buffer = new UnsafeBuffer(new byte[128]);
    private final AmqpMessagePropertyFW.Builder propertyRW = new AmqpMessagePropertyFW.Builder();
    private final AmqpMessagePropertyFW propertyRO = new AmqpMessagePropertyFW();

    @Test
    public void shouldWriteAndReadStringProperty()
    {
        int limit = propertyRW.wrap(buffer, OFFSET, buffer.capacity()).to("queue-é").build().limit();

        propertyRO.wrap(buffer, OFFSET, limit);
        assertEquals(AmqpMessagePropertyFW.KIND_TO, propertyRO.kind());
        assertEquals("queue-é", propertyRO.to().asString());
        // The expected size is one property kind byte, one string length byte, and 8 UTF-8 bytes,
        // because é takes two bytes.
        assertEquals(OFFSET + 1 + 1 + 8, propertyRO.limit());
        assertEquals("AMQP_MESSAGE_PROPERTY [to=\"queue-é\"]", propertyRO.toString());
    }

    @Test
    public void shouldWriteAndReadMessageIdProperty()
    {
        int limit = propertyRW.wrap(buffer, OFFSET, buffer.capacity())
            .correlationId(id -> id.uuid("123e4567-e89b-12d3-a456-426614174000"))
            .build()
            .limit();

        propertyRO.wrap(buffer, OFFSET, limit);
        assertEquals(AmqpMessagePropertyFW.KIND_CORRELATION_ID, propertyRO.kind());
        assertEquals(AmqpMessageIdFW.KIND_UUID, propertyRO.correlationId().kind());
        assertEquals("123e4567-e89b-12d3-a456-426614174000", propertyRO.correlationId().uuid().asString());
        // The expected size is the property kind byte, the message-id kind byte, the String8
        // length byte, and the 36 characters of the UUID text.
        assertEquals(OFFSET + 1 + 1 + 1 + 36, propertyRO.limit());
    }

    @Test
    public void shouldWriteAndReadBinaryProperty()
    {
        UnsafeBuffer value = new UnsafeBuffer(new byte[] {9, 1, 2, 3});
        // Copies 3 bytes starting at index 1, so the leading 9 must not appear in the result.
        int limit = propertyRW.wrap(buffer, OFFSET, buffer.capacity())
            .userId(b -> b.bytes(value, 1, 3))
            .build()
            .limit();

        propertyRO.wrap(buffer, OFFSET, limit);
        byte[] bytes = new byte[3];
        propertyRO.userId().bytes().getBytes(0, bytes);
        assertEquals(AmqpMessagePropertyFW.KIND_USER_ID, propertyRO.kind());
        assertArrayEquals(new byte[] {1, 2, 3}, bytes);
        // The expected size is the property kind byte, a 4-byte binary length, and 3 value bytes.
        assertEquals(OFFSET + 1 + 4 + 3, propertyRO.limit());
        assertEquals("AMQP_MESSAGE_PROPERTY [userId=AMQP_BINARY [length=3, bytes=010203]]", propertyRO.toString());
    }

    @Test
    public void shouldWriteAndReadFixedSizeProperty()
    {
        int limit = propertyRW.wrap(buffer, OFFSET, buffer.capacity()).creationTime(1_700_000_000_000L).build().limit();

        propertyRO.wrap(buffer, OFFSET, limit);
        assertEquals(AmqpMessagePropertyFW.KIND_CREATION_TIME, propertyRO.kind());
        assertEquals(1_700_000_000_000L, propertyRO.creationTime());
        // The expected size is the kind byte plus an 8-byte timestamp, with no length prefix.
        assertEquals(OFFSET + 1 + 8, propertyRO.limit());
        assertEquals("AMQP_MESSAGE_PROPERTY [creationTime=1700000000000]", propertyRO.toString());
    }

    @Test
    public void shouldRejectTruncatedProperty()
    {
        int limit = propertyRW.wrap(buffer, OFFSET, buffer.capacity())
            .messageId(id -> id.ulong(42L))
            .build()
            .limit();

        // One byte short of the full value: tryWrap reports this with null and wrap with an
        // exception, while the exact limit still reads 42 back.
        assertNull(propertyRO.tryWrap(buffer, OFFSET, limit - 1));
        assertThrows(IndexOutOfBoundsException.class, () -> propertyRO.wrap(buffer, OFFSET, limit - 1));
        assertEquals(42L, propertyRO.wrap(buffer, OFFSET, limit).messageId().ulong());
    }

    @Test
    public void shouldTreatUnknownKindAsEmpty()
    {
        buffer.putByte(OFFSET, (byte) 0xfe);

        // maxLimit equals the offset, and the test expects an unknown kind to wrap with zero
        // length.
        propertyRO.wrap(buffer, OFFSET, OFFSET);
        assertEquals(0xfe, propertyRO.kind());
        assertEquals(OFFSET, propertyRO.limit());
        assertEquals("AMQP_MESSAGE_PROPERTY [unknown]", propertyRO.toString());
    }

    @Test
    public void shouldRejectValuePastMaxLimit()
    {
        // Each maxLimit is one byte short of what the test expects the value to need. For example,
        // the message id needs 1 + 1 + 8 = 10 bytes but is given 9.
        assertThrows(IndexOutOfBoundsException.class,
            () -> propertyRW.wrap(buffer, OFFSET, OFFSET + 5).subject("hello"));
        assertThrows(IndexOutOfBoundsException.class,
            () -> propertyRW.wrap(buffer, OFFSET, OFFSET + 8).absoluteExpiryTime(-1L));
        assertThrows(IndexOutOfBoundsException.class,
            () -> propertyRW.wrap(buffer, OFFSET, OFFSET + 8).creationTime(-1L));
        assertThrows(IndexOutOfBoundsException.class,
            () -> propertyRW.wrap(buffer, OFFSET, OFFSET + 4).groupSequence(-1));
        assertThrows(IndexOutOfBoundsException.class,
            () -> propertyRW.wrap(buffer, OFFSET, OFFSET + 9).messageId(id -> id.ulong(-1L)));
        // The last byte that the rejected ulong would have filled is still zero, so the test
        // expects no part of the value to reach the buffer.
        assertEquals(0, buffer.getByte(OFFSET + 9));
    }
}
