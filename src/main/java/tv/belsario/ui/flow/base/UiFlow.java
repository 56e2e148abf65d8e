/*
 * Keeps flow transitions on the main thread and ends a flow when its card is dismissed. On the
 * main thread, starting, resuming and finishing run directly. From any other thread they post a
 * task to the UI thread and return false, and the task repeats the same call there. On start a
 * receiver for the card-dismissed local broadcast is registered, and a dismissal while the card is
 * showing finishes the flow with a FinishFlow so the parent chain ends as well.
 */
package tv.belsario.ui.flow.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

import tv.belsario.ui.flow.finish.FinishFlow;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class UiFlow extends FlowNode {

    public UiFlow(FlowNode parent) {
        super(parent);
    }

    @Override
    public boolean startWith(FlowNode child) {
        if (AsyncManager.isMain()) {
            super.startWith(child);
            return true;
        } else {
            // The false return tells callers such as subclass start overrides to stop here; the
            // posted task restarts the flow later.
            AsyncManager.runOnUI(new StartTask(this, child));
            return false;
        }
    }

    @Override
    public boolean finishWith(FlowNode child) {
        if (AsyncManager.isMain()) {
            super.finishWith(child);
            return true;
        } else {
            AsyncManager.runOnUI(new FinishTask(this, child));
            return false;
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        registerReceiver(new DismissReceiver(this), new IntentFilter("tv.belsario.action.CARD_DISMISSED"));
    }

    @Override
    public boolean resumeWith(FlowNode child) {
        if (AsyncManager.isMain()) {
            super.resumeWith(child);
            return true;
        }
        AsyncManager.runOnUI(new ResumeTask(this, child));
        return false;
    }

    @Override
    public boolean finish() {
        if (AsyncManager.isMain()) {
            // super.finish lands in finishWith(null) above, which then runs directly since this is
            // already the main thread.
            super.finish();
            return true;
        } else {
            AsyncManager.runOnUI(new FinishTask(this, null));
            return false;
        }
    }

    private static class TaskBase implements Runnable {

        /**
         * Weak references keep a queued task from holding the flow alive; if it has been collected
         * by run time, the task does nothing, and a collected or null child is passed on as null.
         */
        final WeakReference<UiFlow> flowRef;
        final WeakReference<FlowNode> nodeRef;

        TaskBase(UiFlow flow, FlowNode child) {
            this.flowRef = new WeakReference<>(flow);
            this.nodeRef = new WeakReference<>(child);
        }

        @Override
        public void run() {
        }
    }

    private static class ResumeTask extends TaskBase {

        ResumeTask(UiFlow flow, FlowNode child) {
            super(flow, child);
        }

        @Override
        public void run() {
            UiFlow flow = flowRef.get();
            FlowNode child = nodeRef.get();

            if (flow != null) {
                flow.resumeWith(child);
            }
        }
    }

    private static class FinishTask extends TaskBase {

        FinishTask(UiFlow flow, FlowNode child) {
            super(flow, child);
        }

        @Override
        public void run() {
            UiFlow flow = flowRef.get();
            FlowNode child = nodeRef.get();

            if (flow != null) {
                flow.finishWith(child);
            }
        }
    }

    private static class StartTask extends TaskBase {

        StartTask(UiFlow flow, FlowNode child) {
            super(flow, child);
        }

        @Override
        public void run() {
            UiFlow flow = flowRef.get();
            FlowNode child = nodeRef.get();

            if (flow != null) {
                // A null child calls start() rather than startWith so overrides of start, which
                // hold subclass checks, run again on the UI thread.
                if (child != null)
                    flow.startWith(child);
                else
                    flow.start();
            }
        }
    }

    private static class DismissReceiver extends BroadcastReceiver {

        private final WeakReference<UiFlow> flowRef;

        private DismissReceiver(UiFlow flow) {
            this.flowRef = new WeakReference<>(flow);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            UiFlow flow = flowRef.get();
            if (flow != null) {
                flow.onCardDismissed();
            }
        }
    }

    private void onCardDismissed() {
        // Only a card marked showing counts; a broadcast while it is hidden or dismissed is
        // ignored.
        if (card != null && cardState == CardFlow.CardVisibility.SHOWING) {
            Logger.d(tag, "Stopping because card controller was dismissed");
            finishWith(new FinishFlow(this));
        }
    }
}
