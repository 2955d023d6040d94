package com.draledex.lib.ui.messagerie;

/**
 * An attached sound, played in place; each one keeps its own player.
 */
public class AudioAttachment extends Attachment {

    public AudioAttachment(String name, String sourcePath, int position) {
        super(name, sourcePath, position);
    }
}
