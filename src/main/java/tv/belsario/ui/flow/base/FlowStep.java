/*
 * Holds the lifecycle state machine the flows build on: public calls such as start, pause and
 * finish go through protected on* hooks that set and log the state. Start, resume and pause always
 * succeed, while stop and fail apply only to an active step (STARTED or RESUMED). Finish also
 * accepts a STOPPED one. A refused transition returns false, so subclasses skip their own cleanup.
 */
package tv.belsario.ui.flow.base;

import tv.belsario.utils.Logger;

public abstract class FlowStep {

    public static final String TAG = "FlowStep";

    protected final String tag = getClass().getSimpleName();
    public String name = getClass().getSimpleName();   // Override this!
    public StepState state = StepState.IDLE;

    public void setState(StepState state) {
        this.state = state;
        Logger.d(TAG, String.format("%s %s", state.toString(), describe()));
    }

    public enum StepState {
        IDLE, STARTED, RESUMED, PAUSED, STOPPED, FINISHED, FAILED;

        @Override
        public String toString() {
            // Pads each name to a 16-character right-aligned column for logs, e.g. FAILED is
            // preceded by ten spaces.
            return String.format("%16s", this.name().substring(0, Math.min(this.name().length(), 16)));
        }
    }

    public boolean fail() {
        return onFail();
    }

    public boolean stop() {
        return onStop();
    }

    public String describe() {
        // Left-aligns the name in a 30-character column, truncating longer names.
        return String.format("%-30s", this.name.substring(0, Math.min(this.name.length(), 30)));
    }

    public boolean start() {
        return onStart();
    }

    public boolean isActive() {
        return state == StepState.STARTED || state == StepState.RESUMED;
    }

    public boolean isAlive() {
        // A stopped step is alive but not active, so it can still finish though not fail.
        return isActive() || state == StepState.STOPPED;
    }

    protected boolean onStart() {
        setState(StepState.STARTED);
        return true;
    }

    protected boolean onResume() {
        setState(StepState.RESUMED);
        return true;
    }

    public boolean resume() {
        return onResume();
    }

    protected boolean onPause() {
        setState(StepState.PAUSED);
        return true;
    }

    public boolean pause() {
        return onPause();
    }

    protected boolean onStop() {
        if (isActive()) {
            setState(StepState.STOPPED);
            return true;
        }
        return false;
    }

    protected boolean onFinish() {
        if (isAlive()) {
            setState(StepState.FINISHED);
            return true;
        }
        return false;
    }

    public boolean finish() {
        return onFinish();
    }

    protected boolean onFail() {
        if (isActive()) {
            setState(StepState.FAILED);
            return true;
        }
        return false;
    }
}
