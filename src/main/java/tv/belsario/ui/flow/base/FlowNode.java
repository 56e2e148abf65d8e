/*
 * Links flow steps into a parent/child tree in which ending a node resumes its parent. finishWith
 * passes a node up so the parent can see how the child ended, while fail resumes the parent with
 * nothing. Stopping a node stops its child first, recursively.
 */
package tv.belsario.ui.flow.base;

import java.util.Locale;

public abstract class FlowNode extends CardFlow {

    protected FlowNode parent, child;
    private int id;
    private int depth;

    private static int nextId = 0;

    /**
     * Each root takes the next id and its descendants share it, with depth counting from 1 at the
     * root, e.g. the second root created and its grandchild both log id 2, at depths 1 and 3.
     */
    public FlowNode(FlowNode parent) {
        this.parent = parent;
        if (parent == null) {
            this.depth = 1;
            this.id = ++nextId;
        } else {
            this.depth = parent.depth + 1;
            this.id = parent.id;
        }
    }

    // To be overriden
    public boolean startWith(FlowNode child) {
        if (this.onStart()) {
            return true;
        }
        return false;
    }

    // Ends this node and resumes the parent with the given node
    public boolean finishWith(FlowNode child) {
        if (this.onFinish()) {
            this.child = null;
            if (parent != null)
                parent.resumeWith(child);
            return true;
        }
        return false;
    }

    // Resume from pause
    public boolean resumeWith(FlowNode child) {
        if (this.onResume())
            return true;
        return false;
    }

    @Override
    public boolean fail() {
        if (this.onFail()) {
            this.child = null;
            if (parent != null)
                parent.resume();
            return true;
        } else
            return false;
    }

    @Override
    public boolean stop() {
        if (child != null) {
            child.stop();
        }
        return onStop();
    }

    @Override
    public String describe() {
        // Indents by three spaces per depth level, e.g. depth 2 formats a single space into a
        // field of width 6, giving six spaces.
        return String.format(Locale.US, "[%d] %s %s", id, String.format("%" + 3 * depth + "s", " "), super.describe());
    }

    @Override
    public boolean start() {
        return startWith(null);
    }

    @Override
    public boolean resume() {
        return resumeWith(null);
    }

    @Override
    public boolean finish() {
        return finishWith(null);
    }

    public FlowNode getRoot() {
        if (parent == null)
            return this;
        return parent.getRoot();
    }

    public FlowNode getChild() {
        return child;
    }
}
