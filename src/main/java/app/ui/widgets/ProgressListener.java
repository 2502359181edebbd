package app.ui.widgets;

/**
 * Receives the progress of a long task, from 0 to 100 percent.
 */
public interface ProgressListener {
    void setPercent(int percent);
}
