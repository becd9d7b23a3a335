package org.jdesktop.jdic.desktop;

import java.util.List;

/**
 * Stand-in for JDIC's org.jdesktop.jdic.desktop.Message (the JDIC library is not on the class path):
 * only the members JdicMailClient calls.
 */
public class Message {

    List<String> attachments;

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }
}
