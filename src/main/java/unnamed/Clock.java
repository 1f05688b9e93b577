/*
 * One method returning the time in milliseconds, so System::currentTimeMillis can serve as one.
 */
package unnamed;

public interface Clock {
    long currentTimeMillis();
}
