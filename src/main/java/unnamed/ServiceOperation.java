/*
 * An empty class with no state; ServiceImpl holds one as its operation.
 */
package unnamed;

public class ServiceOperation {
}
