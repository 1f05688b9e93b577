/*
 * Three public flags, each false until a caller sets it.
 */
package unnamed;

/**
 * The client-side flags that a RequestInfo reads.
 */
public class ClientSettings {
    public boolean granted;
    public boolean optedOut;
    public boolean tracking;
}
