package se.evrato.communicator.support.droidkit.os;

import se.evrato.communicator.os.CommunicatorAsyncTask;

/**
 * The task that the Communicator's droidkit helpers (FileDownloader, FutureHelper) run; it works
 * as CommunicatorAsyncTask does.
 */
public abstract class CommunicatorSupportAsyncTask<Params, Progress, Result>
        extends CommunicatorAsyncTask<Params, Progress, Result> {
}
