/*
 * Logs a failure and shows a localized error dialog through DigiMessages. Optionally it also
 * builds a prefilled bug-report URI. That URI holds version and platform details, the formatted
 * user message and the stack trace of the innermost cause, URL-encoded into a message template and
 * capped at 2000 characters. When building the URI fails, null is passed instead, the same as when
 * no report is asked for.
 */
package unnamed;

import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ErrorReporter {

    private static final Logger LOGGER = Logger.getLogger(ErrorReporter.class.toString());

    /**
     * Same as showErrorWithReport with reporting turned off, so the dialog gets a null report URI.
     */
    public static void showError(Throwable cause, Window parent, String rootMessageKey, String... messageParams) {
        ErrorReporter.showErrorWithReport(cause, parent, false, rootMessageKey, messageParams);
    }

    public static void showErrorWithReport(Throwable cause, Window parent, boolean canSendReport,
        String rootMessageKey, String... messageParams) {
        // The full cause chain is always logged at SEVERE, whether or not a report is built.
        ErrorReporter.LOGGER.log(Level.SEVERE, cause.getMessage(), cause);
        URI reportUrl = null;
        if (canSendReport) {
            reportUrl = ErrorReporter.buildReportUri(cause, rootMessageKey, messageParams);
        }
        DigiMessages.showDialog(parent, reportUrl, "digiSigner.dialog.error.title", rootMessageKey, messageParams);
    }

    /**
     * Returns null when the platform encoding is unsupported or the truncated string is not a
     * valid URI.
     */
    private static URI buildReportUri(Throwable cause, String rootMessageKey, String... messageParams) {
        try {
            // Walks to the root cause so the report carries the deepest stack trace rather than
            // the wrapper's.
            Throwable t = cause;
            while (t.getCause() != null) {
                t = t.getCause();
            }
            StringBuffer report = new StringBuffer();
            StringWriter strWriter = new StringWriter();
            t.printStackTrace(new PrintWriter(strWriter));
            String exceptionStackTrace = strWriter.toString();
            String exceptionMessage = DigiMessages.formatMessage(rootMessageKey, messageParams);
            // write env information
            report.append(
                "digisigner.version = " + AppSettings.getInstance().getFullVersion() + "\n");
            report.append("java.version = " + System.getProperty("java.version") + "\n");
            report.append("os.name = " + System.getProperty("os.name") + "\n");
            report.append("os.arch = " + System.getProperty("os.arch") + "\n");
            report.append("\n");
            // write exception message
            report.append(exceptionMessage + "\n");
            report.append("\n");
            // write exception stack trace
            report.append(exceptionStackTrace);
            // convert the error report into URI string
            String encoding = System.getProperty("file.encoding");
            // URLEncoder produces form encoding, where spaces become "+", so the next line turns
            // them into "%20" for use inside a URI.
            String rawReport = URLEncoder.encode(report.toString(), encoding);
            String bugTrackerReport = rawReport.replace("+", "%20"); // encode spaces as %20 instead of "+"
            String uriStr = DigiMessages.formatMessage("digiSigner.dialog.message.sendReport.url", bugTrackerReport);
            // limit the URI to 2000 characters and drop a cut-off escape sequence at its end
            String finalUriStr = uriStr.substring(0, Math.min(uriStr.length(), 2000));
            if (finalUriStr.charAt(finalUriStr.length() - 1) == '%') {
                finalUriStr = finalUriStr.substring(0, finalUriStr.length() - 1);
            }
            else
                if (finalUriStr.charAt(finalUriStr.length() - 2) == '%') {
                    finalUriStr = finalUriStr.substring(0, finalUriStr.length() - 2);
                }

            return new URI(finalUriStr);
        }
        catch (URISyntaxException e) {
            ErrorReporter.LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
        catch (UnsupportedEncodingException e) {
            ErrorReporter.LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
        return null;
    }

}
