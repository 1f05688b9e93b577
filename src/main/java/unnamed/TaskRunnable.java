/*
 * When run, registers the stored callback with the Dispatcher got for the target's owner; both are
 * fixed at construction.
 */
package unnamed;

public final class TaskRunnable implements Runnable {
  public final Target target;
  
  public final Callback callback;
  
  @Override
  public final void run() {
    Dispatcher.getInstance(target.owner).registerCallback(callback);
  }
  
  public TaskRunnable(Target target, Callback callback) {
    this.target = target;
    this.callback = callback;
  }
}
