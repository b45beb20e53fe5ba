package app.dashboard;

/**
 * The screen that opens the terms dialog (the dashboard).
 */
public interface DashboardCallback {
}
