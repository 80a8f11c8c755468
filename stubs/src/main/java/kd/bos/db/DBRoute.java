// Stands in for the platform: a database route.
package kd.bos.db;

public class DBRoute {
    public DBRoute(String name) {
    }
}
