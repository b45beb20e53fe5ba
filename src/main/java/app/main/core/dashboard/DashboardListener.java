/*
 * An empty interface that declares no methods for implementers to supply.
 */
package app.main.core.dashboard;

public interface DashboardListener {
}
