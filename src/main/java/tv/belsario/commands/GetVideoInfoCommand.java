/*
 * Command that looks up video info by GUID through the smart-play adapter on a background thread.
 * It relays either the result or the error to the caller unchanged.
 */
package tv.belsario.commands;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class GetVideoInfoCommand extends Command<Object> {

    private String guid;

    public GetVideoInfoCommand(String aGuid) {
        this.guid = aGuid;
    }

    @Override
    protected void action(final ICommandCallback<Object> callback) {

        AsyncManager.runInBackground(new Runnable() {

            @Override
            public void run() {

                // The inner callback only forwards; the data stays an untyped Object.
                BelsarioContext.getInstance().getSmartPlayAdapter().getVideoInfoByGUID(guid, new ICommandCallback<Object>() {

                    @Override
                    public void onFailure(BelsarioError error) {
                        callback.onFailure(error);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        callback.onSuccess(data);
                    }
                });

            }
        });
    }

    /**
     * Only delegates to Command.execute, so it behaves exactly as the inherited method.
     */
    @Override
    public void execute(final ICommandCallback<Object> commandCallback) {
        super.execute(commandCallback);
    }
}
