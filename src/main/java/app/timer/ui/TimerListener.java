package app.timer.ui;

/**
 * The screen that hosts a day's timer list (FenreroTimers); row clicks open the editor from it.
 */
public interface TimerListener {
}
