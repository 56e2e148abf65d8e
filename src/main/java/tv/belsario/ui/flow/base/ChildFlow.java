/*
 * Runs a nested flow: this flow pauses, builds the child by reflection from a class resolved
 * through the router, and starts it. When this flow is later resumed, the child's state decides
 * the next step. It starts an idle child, ends this flow too if a FinishFlow was handed up, or
 * fails when the child failed.
 */
package tv.belsario.ui.flow.base;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import tv.belsario.ui.FlowManager;
import tv.belsario.ui.flow.finish.FinishFlow;
import tv.belsario.utils.Logger;

public class ChildFlow extends UiFlow {

    public ChildFlow(FlowNode parent) {
        super(parent);
    }

    protected void startChild(Class cls) {
        // Pause until we return
        pause();

        FlowNode child = createChild(cls);
        if (child != null) {
            this.child = child;
            this.child.start();
        } else {
            Logger.e(tag, "Error starting child");
            fail();
        }
    }

    public FlowNode createChild(Class cls) {
        // The router may map the requested class to another implementation, which must declare a
        // constructor taking one FlowNode; any reflection failure, including an exception thrown
        // inside that constructor, is printed and yields null.
        Class implClass = FlowManager.getRouter().resolve(cls);
        try {
            Constructor ctor = implClass.getDeclaredConstructor(FlowNode.class);
            return (FlowNode) ctor.newInstance(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected boolean handleChildFinished(FlowNode child) {
        if (child instanceof FinishFlow) {
            finishWith(child);
            return false;
        }
        return true;
    }

    @Override
    public boolean resumeWith(FlowNode child) {
        // Off the main thread super.resumeWith reposts this call to the UI thread and returns
        // false, so the switch runs only there.
        if (!super.resumeWith(child))
            return false;
        if (this.child == null) {
            Logger.d(tag, "Resume called when child is nil!");
            return false;
        }
        switch (this.child.state) {
            case IDLE:
                this.child.start();
                break;
            case RESUMED:
                Logger.d(tag, "Resume called when child is resumed!");
                break;
            case PAUSED:
                break;
            case STOPPED:
                Logger.d(tag, "Resume called when child is stopped!");
                break;
            case FINISHED:
                // Checks the node handed up, not this.child: a FinishFlow ends this flow as well,
                // while any other node leaves it resumed.
                handleChildFinished(child);
                break;
            case FAILED:
                clearChild();
                break;
        }
        return true;
    }

    protected void clearChild() {
        child = null;
        fail();
    }
}
