/*
 * Holds one WorkSpecDao, made with the database and returned by every workSpecDao call.
 */
package unnamed;

public class WorkDatabase {
    private final WorkSpecDao workSpecDao = new WorkSpecDao();

    public WorkSpecDao workSpecDao() {
        return workSpecDao;
    }
}
