/*
 * Plain holder for one line of the batch report: its text, colour and bold flag. The shorter
 * constructors default the colour to black and bold to false.
 */
package unnamed;

import java.awt.Color;

public final class ReportMessage {

    /**
     * Package-private fields, read straight by BatchSignReportDialog.appendMessage.
     */
    String text;
    Color color;
    boolean bold;

    public ReportMessage(String text) {
        this.text = text;
        this.color = Color.BLACK;
        this.bold = false;
    }

    public ReportMessage(String text, boolean bold) {
        this.text = text;
        this.color = Color.BLACK;
        this.bold = bold;
    }

    public ReportMessage(String text, Color color, boolean bold) {
        this.text = text;
        this.color = color;
        this.bold = bold;
    }

}
