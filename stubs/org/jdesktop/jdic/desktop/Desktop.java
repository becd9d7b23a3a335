package org.jdesktop.jdic.desktop;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for JDIC's org.jdesktop.jdic.desktop.Desktop (the JDIC library is not on the class path):
 * only mail(Message), handed on to java.awt.Desktop, which opens the mail client's composer and the
 * folders of the attachments, since it cannot attach files itself.
 */
public class Desktop {

    public static void mail(Message message) throws IOException {
        java.awt.Desktop desktop = java.awt.Desktop.getDesktop();
        desktop.mail();
        if (message.attachments != null) {
            for (String attachment : message.attachments) {
                desktop.open(new File(attachment).getAbsoluteFile().getParentFile());
            }
        }
    }
}
