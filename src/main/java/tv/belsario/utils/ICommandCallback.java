package tv.belsario.utils;

/**
 * Answer of a command: exactly one of the two methods is called.
 */
public interface ICommandCallback<T> {

    void onSuccess(T result);

    /**
     * Carries the code and message in place of a result.
     */
    void onFailure(BelsarioError error);
}
