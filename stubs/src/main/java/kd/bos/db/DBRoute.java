// Stand-in for the platform's database route: there is one database here, so a route only carries its name.
package kd.bos.db;

public class DBRoute {
    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }
}
