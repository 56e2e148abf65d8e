package tv.belsario.utils;

/**
 * A unit of work that answers through an {@link ICommandCallback}.
 */
public abstract class Command<T> {

    protected abstract void action(ICommandCallback<T> callback);

    /**
     * Hands the callback straight to action. The subclass decides when it answers.
     */
    public void execute(ICommandCallback<T> commandCallback) {
        action(commandCallback);
    }
}
