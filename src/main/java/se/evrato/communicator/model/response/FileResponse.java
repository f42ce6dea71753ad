/*
 * Reports the result of a file operation: either a file with SUCCESS status or only a failure
 * Status.
 */
package se.evrato.communicator.model.response;

import java.io.File;

public class FileResponse extends BasicResponse implements ValidatingResponse {

    private static final long serialVersionUID = -1696092356349428240L;

    private File mFile;
    private Status mStatus;

    public FileResponse(File file) {
        mFile = file;
        mStatus = Status.SUCCESS;
    }

    public FileResponse(Status status) {
        // No file is stored here, so getFile returns null; passing SUCCESS still makes isValid
        // true.
        mStatus = status;
    }

    @Override
    public boolean isValid() {
        return mStatus == Status.SUCCESS;
    }

    public Status getStatus() {
        return mStatus;
    }

    public File getFile() {
        return mFile;
    }


}
