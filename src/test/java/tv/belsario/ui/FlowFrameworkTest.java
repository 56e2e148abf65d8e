/*
 * Exercises the flow base classes: the FlowStep transitions each StepState allows, and how a
 * ChildFlow builds children through the LayoutsConfig flow mapping and is ended by a FinishFlow.
 * It also checks how UiFlow.start posts to the main looper when called off it, and that receivers
 * a UiFlow registers stop hearing once it ends.
 */
package tv.belsario.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.belsario.TestSdk;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.flow.base.ChildFlow;
import tv.belsario.ui.flow.base.FlowNode;
import tv.belsario.ui.flow.base.FlowStep;
import tv.belsario.ui.flow.base.FlowStep.StepState;
import tv.belsario.ui.flow.base.UiFlow;
import tv.belsario.ui.flow.finish.FinishFlow;
import tv.belsario.ui.flows.help.HelpFlow;

@RunWith(RobolectricTestRunner.class)
public class FlowFrameworkTest {

    /** The app's replacement of a card flow; it ends at once, with a FinishFlow. */
    public static class Replacement extends UiFlow {
        public Replacement(FlowNode parent) {
            super(parent);
        }

        @Override
        public boolean start() {
            super.start();
            return finishWith(new FinishFlow(this));
        }
    }

    /** A parent that starts one child of the given class. */
    private static class Parent extends ChildFlow {
        private final Class childClass;

        Parent(Class childClass) {
            super(null);
            this.childClass = childClass;
        }

        @Override
        public boolean start() {
            super.start();
            // startChild goes through the layouts mapping, so the mapped class rather than
            // childClass itself may be what runs.
            startChild(childClass);
            return true;
        }
    }

    @Before
    public void setUp() {
        TestSdk.reset();
        BelsarioContext.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void stepStateRules() {
        StringBuilder results = new StringBuilder();
        for (StepState from : StepState.values()) {
            // A fresh step is made per state, and the state is set again before each call because
            // an accepted call moves it on.
            FlowStep step = new FlowStep() { };
            step.state = from;
            results.append(step.stop() ? 1 : 0);
            step.state = from;
            results.append(step.finish() ? 1 : 0);
            step.state = from;
            results.append(step.fail() ? 1 : 0);
            step.state = from;
            results.append(step.start() ? 1 : 0).append(' ');
        }
        // IDLE, STARTED, RESUMED, PAUSED, STOPPED, FINISHED, FAILED: stop, finish, fail, start
        assertEquals("0001 1111 1111 0001 0101 0001 0001 ", results.toString());
    }

    @Test
    public void childBuiltThroughRouterAndFinishFlowEndsParent() {
        // With no UI config, createChild builds the requested class itself; after setFlow it
        // yields the mapped Replacement.
        assertTrue(new ChildFlow(null).createChild(HelpFlow.class) instanceof HelpFlow);
        BelsarioContext.getInstance().setUiConfig(new LayoutsConfig().setFlow(HelpFlow.class, Replacement.class));
        Parent parent = new Parent(HelpFlow.class);
        assertTrue(parent.createChild(HelpFlow.class) instanceof Replacement);
        // The replacement, not the help card (no activity: it would fail), runs and ends its parent.
        parent.start();
        // The parent ends FINISHED because its Replacement child finished with a FinishFlow. A
        // FinishFlow started directly as the child does the same.
        assertEquals(StepState.FINISHED, parent.state);
        Parent ended = new Parent(FinishFlow.class);
        ended.start();
        assertEquals(StepState.FINISHED, ended.state);
    }

    @Test
    public void uiFlowPostsFromAnotherThread() throws Exception {
        UiFlow flow = new UiFlow(null);
        // The array is a holder the lambda can write to. It starts true, so the false seen after
        // join comes from start.
        boolean[] started = {true};
        Thread thread = new Thread(() -> started[0] = flow.start());
        thread.start();
        thread.join();
        // Off the main thread, start returns false and the state stays IDLE until the main looper
        // runs the posted start.
        assertFalse(started[0]);
        assertEquals(StepState.IDLE, flow.state);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StepState.STARTED, flow.state);
    }

    @Test
    public void receiversUnregisteredWhenFlowEnds() {
        int[] heard = {0};
        // Rounds 0, 1 and 2 end the flow by stop, finish and fail. Each round should hear only the
        // ping sent while the flow ran, giving 3 in all.
        for (int end = 0; end < 3; end++) {
            UiFlow flow = new UiFlow(null) {
                @Override
                protected void addListeners() {
                    super.addListeners();
                    registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            heard[0]++;
                        }
                    }, new IntentFilter("test.PING"));
                }
            };
            flow.start();
            ping();
            assertTrue(end == 0 ? flow.stop() : end == 1 ? flow.finish() : flow.fail());
            ping();
        }
        assertEquals(3, heard[0]);
    }

    private static void ping() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("test.PING"));
        // LocalBroadcastManager delivers through the main looper, so idling it makes the receiver
        // run before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
