/*
 * One-shot flag guarded by the object's monitor: signal sets it once and wakes waiters, await
 * blocks until it is set, and consumeSignal reads and clears it.
 */
package unnamed;

public final class BooleanLatch {
  public boolean signaled;
  
  public final synchronized boolean signal() {
    if (this.signaled)
      return false; 
    this.signaled = true;
    notifyAll();
    return true;
  }
  
  public final synchronized void await() throws InterruptedException {
    while (!this.signaled)
      wait(); 
  }
  
  public final synchronized boolean consumeSignal() {
    boolean signaled = this.signaled;
    this.signaled = false;
    return signaled;
  }
}
