/*
 * Exercises the AMQP window extension: a full round trip, a rebuild in place with rewrap,
 * appending several windows to an ArrayFW and iterating them back, and rejecting truncated input
 * and counters outside the unsigned 32-bit range.
 */
package org.zenlavo.command.log.internal.types.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.agrona.concurrent.UnsafeBuffer;
import org.junit.jupiter.api.Test;
import org.zenlavo.command.log.internal.types.ArrayFW;

public class AmqpWindowExFWTest
{
    private static final int OFFSET = 6;

    private final UnsafeBuffer buffer = new UnsafeBuffer(new byte[128]);
    private final AmqpWindowExFW.Builder windowRW = new AmqpWindowExFW.Builder();
    private final AmqpWindowExFW windowRO = new AmqpWindowExFW();

    private AmqpWindowExFW.Builder write(
        AmqpWindowExFW.Builder builder,
        long base)
    {
        // Each counter is base plus a fixed step, so any value read back identifies its field.
        // linkCredit is 4294967295, the largest unsigned 32-bit value.
        return builder.typeId((int) base).nextIncomingId(base + 1).incomingWindow(base + 2)
            .nextOutgoingId(base + 3).outgoingWindow(base + 4).deliveryCount(base + 5).linkCredit(4294967295L);
    }

    @Test
    public void shouldWriteReadAndReuseWindowEx()
    {
        write(windowRW.wrap(buffer, OFFSET, buffer.capacity()), 10).build();

        // The test expects the encoded window to take exactly 28 bytes.
        windowRO.wrap(buffer, OFFSET, OFFSET + 28);
        assertEquals("AMQP_WINDOW_EX [typeId=10, nextIncomingId=11, incomingWindow=12, nextOutgoingId=13, " +
            "outgoingWindow=14, deliveryCount=15, linkCredit=4294967295]", windowRO.toString());
        assertEquals(OFFSET + 28, windowRO.limit());

        // rewrap() resets the limit to the same offset, so the second build overwrites the first.
        // Its counters near 3,000,000,000 exceed Integer.MAX_VALUE but must still read back
        // intact.
        AmqpWindowExFW rebuilt = write(windowRW.rewrap(), 3_000_000_000L).build();
        assertEquals(OFFSET + 28, rebuilt.limit());
        assertEquals(3_000_000_002L, rebuilt.incomingWindow());
        assertEquals(3_000_000_005L, rebuilt.deliveryCount());
    }

    @Test
    public void shouldAppendWindowExsToArray()
    {
        ArrayFW.Builder<ArrayFW<AmqpWindowExFW>, AmqpWindowExFW.Builder, AmqpWindowExFW> arrayRW =
            new ArrayFW.Builder<>(new ArrayFW<>(new AmqpWindowExFW()), windowRW);

        // Each item() continues the window builder at the array's current limit, and build() then
        // writes the 8-byte header of length and count.
        int limit = arrayRW.wrap(buffer, OFFSET, buffer.capacity())
            .item(w -> write(w, 1))
            .item(w -> write(w, 20))
            .build()
            .limit();

        ArrayFW<AmqpWindowExFW> arrayRO = new ArrayFW<>(new AmqpWindowExFW()).wrap(buffer, OFFSET, limit);
        List<Long> windows = new ArrayList<>();
        arrayRO.forEach(w -> windows.add(w.incomingWindow()));
        assertEquals(2, arrayRO.fieldCount());
        assertEquals(List.of(3L, 22L), windows);
        // 8 header bytes plus two 28-byte windows; the incoming windows are base + 2, so 1 + 2 = 3
        // and 20 + 2 = 22.
        assertEquals(OFFSET + 8 + 2 * 28, limit);
    }

    @Test
    public void shouldRejectTruncatedWindowEx()
    {
        // One byte short of the 28 the window needs.
        assertNull(windowRO.tryWrap(buffer, OFFSET, OFFSET + 27));
        assertThrows(IndexOutOfBoundsException.class, () -> windowRO.wrap(buffer, OFFSET, OFFSET + 27));
    }

    @Test
    public void shouldRejectCounterOutOfRange()
    {
        // The builder is wrapped and its first field set before the counter setters are called
        // with bad values.
        windowRW.wrap(buffer, OFFSET, buffer.capacity()).typeId(1);
        assertThrows(IllegalArgumentException.class, () -> windowRW.nextIncomingId(-1L));
        // Both -1 and 2^32 fall outside 0 to 4294967295 and must be rejected.
        assertThrows(IllegalArgumentException.class, () -> windowRW.nextIncomingId(4294967296L));
    }
}
