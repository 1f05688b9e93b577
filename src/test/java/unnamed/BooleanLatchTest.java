/*
 * Checks BooleanLatch's one-shot signalling: signal returns true only when no signal is pending
 * and false for a repeat, and await returns at once after a signal. consumeSignal reports and
 * clears a pending signal, after which a new signal is accepted again.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BooleanLatchTest {

    @Test
    public void onlyTheFirstSignalCountsUntilItIsConsumed() throws InterruptedException {
        BooleanLatch latch = new BooleanLatch();
        assertFalse(latch.consumeSignal());

        assertTrue(latch.signal());
        assertFalse(latch.signal());
        latch.await();
        assertTrue(latch.consumeSignal());
        assertFalse(latch.consumeSignal());
        assertTrue(latch.signal());
    }
}
