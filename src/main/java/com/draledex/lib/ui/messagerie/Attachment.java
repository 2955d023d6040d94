package com.draledex.lib.ui.messagerie;

/**
 * A file attached to a message: its name, its address and the row of the message that holds it.
 */
public class Attachment {

    private final String mName;
    private final String mSourcePath;
    private final int mPosition;

    public Attachment(String name, String sourcePath, int position) {
        mName = name;
        mSourcePath = sourcePath;
        mPosition = position;
    }

    public String getName() {
        return mName;
    }

    public String getSourcePath() {
        return mSourcePath;
    }
}
