/*
 * Signs a queue of PDF files on a SwingWorker background thread and streams progress lines to a
 * report dialog. The constructor registers the task as its own property listener, so when the
 * worker's state becomes STARTED the dialog is created and then shown on the event dispatch
 * thread. doInBackground takes source/target pairs from the file queue and signs each one through
 * signFile. Each success adds to signedFiles and each failure increments failedCount. Published
 * ReportMessages arrive in batches at process, which appends them to the dialog. done posts the
 * summary counts and reloads open viewers that show signed files, and its finally block deletes
 * collected temporary files and refreshes the viewer.
 */
package unnamed;

import com.lowagie.text.exceptions.BadPasswordException;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.icepdf.ri.common.views.DocumentViewModel;

/**
 * Worker class for signing multiple PDF files.
 */
public final class BatchSignTask extends SwingWorker implements PropertyChangeListener
{

   /**
    * Records exceptions thrown by cleanUp, which done logs instead of letting them escape the
    * worker's completion.
    */
   private static final Logger logger = Logger.getLogger(SignPdfWorker.class.toString());


   /**
    * Green marks success lines and the signed-files summary; failureColor below marks failure
    * lines and their reasons.
    */
   private static final Color successColor = new Color(0, 173, 17);


   private static final Color failureColor = new Color(255, 43, 28);


   /**
    * One signer instance is reused for every file in the queue.
    */
   private PdfDigitalSigner signer = new PdfDigitalSigner();


   /**
    * Assigned in propertyChange on the STARTED transition; process and ShowReportRunnable both
    * read it.
    */
   BatchSignReportDialog reportWindow;


   /**
    * Parent frame for the dialogs, source of the open-viewer list for reloading, and the view that
    * cleanUp refreshes; package-private so ShowErrorRunnable can reach it.
    */
   PdfViewer viewer;


   private SignatureRequest options;


   /**
    * Supplies the source/target pairs and the root folder used to shorten paths in the report.
    */
   private FileIterator fileQueue;


   /**
    * Targets of successful signings; its size is the success count in done, and
    * reloadSignedDocuments matches open document files against it. A target that is signed twice
    * counts once.
    */
   private Set signedFiles = new HashSet();


   /**
    * Files that cleanUp deletes: the temporary targets of in-place signing and any target left
    * behind when the signer throws.
    */
   private Set tempFiles = new HashSet();


   /**
    * Incremented once for each pair whose signFile call returns false.
    */
   private int failedCount = 0;


   /**
    * Creates the batch sign worker for signing multiple PDF files with the
    * given signing options.
    *
    * @param options the signature options to be used for signing
    * @param queue   the file queue
    */
   public BatchSignTask(PdfViewer v, FileIterator queue, SignatureRequest options)
   {
      super();
      this.viewer = v;
      this.options = options;
      this.fileQueue = queue;
      // Self-registration lets propertyChange see the "state" transitions that SwingWorker fires.
      this.addPropertyChangeListener(this);
   }

   /**
    * Handling the processing messages.
    */
   @Override
   protected final void process(List list)
   {
      // Every element is a ReportMessage, because each publish call in this class passes a
      // ReportMessage array.
      for (Iterator iter = list.iterator(); iter.hasNext();)
      {
         ReportMessage msg = (ReportMessage) iter.next();
         this.reportWindow.appendMessage(msg);
      }
   }

   /**
    * Reports the result and shows the error messages if an exception occured during signing.
    * Deletes the temporary files if required.
    */
   @Override
   protected final void done()
   {
      try
      {
         // The summary is published before get(), so the counts appear even when the background
         // work ended with an exception.
         publish(new ReportMessage[]{new ReportMessage(new StringBuilder("\n").append(
            DigiMessages.formatMessage("digiSigner.dialog.batchSignReport.successfullySignedFiles.msg",
               Integer.toString(this.signedFiles.size()))).append("\n")
            .toString(), successColor, true)});

         if (this.failedCount > 0)
         {
            publish(new ReportMessage[]{new ReportMessage(
               DigiMessages.formatMessage("digiSigner.dialog.batchSignReport.failedToSignFiles.msg",
                  Integer.toString(this.failedCount)) + "\n", failureColor, true)});
         }

         get();

         // Reached only if get() returned normally; if doInBackground threw or the task was
         // cancelled, get() throws and the catch shows the error dialog instead.
         if (!this.signedFiles.isEmpty())
         {
            reloadSignedDocuments();
         }
      }
      catch (Exception e)
      {
         // The error dialog is posted to the event dispatch thread through ShowErrorRunnable.
         SwingUtilities.invokeLater(new ShowErrorRunnable(this, e));
      }
      finally
      {
         try
         {
            // Runs on every outcome so temporary files are removed; its own exceptions are logged,
            // not rethrown.
            cleanUp();
         }
         catch (Exception e)
         {
            logger.log(Level.SEVERE, e.getMessage(), e);
         }
      }
   }

   /**
    * Signs the source file with given digital signature. If source and target are equal,
    * a temporary target file is used.
    */
   private boolean signFile(File source, File target)
   {
      // Set when source and target are the same file, so the signer writes to a temporary file
      // that is then copied back.
      boolean temFeMode = false;
      try
      {
         // Strips the root path and its separator, e.g. root /docs and source /docs/a/b.pdf give
         // a/b.pdf. A source path shorter than the root makes substring throw, and the file is
         // reported as failed.
         String relPath = source.getAbsolutePath().substring(this.fileQueue.getRoot().getAbsolutePath().length() + 1);

         publish(new ReportMessage[]{new ReportMessage(DigiMessages.formatMessage("digiSigner.dialog.batchSignReport.signingFile.msg", relPath))});
         // Missing target folders are created before signing; the result of mkdirs is not checked.
         if (!target.getParentFile().exists()) target.getParentFile().mkdirs();
         // In-place case: the output goes to a temporary file, so the signer never writes to the
         // file it reads.
         if (source.equals(target))
         {
            temFeMode = true;
            target = File.createTempFile("digiSignerTempFile", ".tmp");
         }

         PdfSource signSource = new PdfSource(source, null);

         try
         {
            this.signer.createDigitalSignature(signSource, target, this.options);
         }
         catch (Exception e)
         {
            // Queues any partly written target for deletion, then rethrows so the outer catch
            // reports the failure.
            if (target.exists()) this.tempFiles.add(target);
            throw e;
         }

         if (temFeMode)
         {
            // The original is overwritten only after signing succeeded; if signing fails, the
            // source stays unchanged.
            FileDialogs.copyFile(target, source);
         }

         publish(new ReportMessage[]{new ReportMessage(new StringBuilder("  ").append(
            DigiMessages.getMessage("digiSigner.dialog.batchSignReport.success.msg")).append("\n")
            .toString(), successColor, true)});
      }
      catch (Exception e)
      {
         publish(new ReportMessage[]{new ReportMessage(new StringBuilder("  ").append(
            DigiMessages.getMessage("digiSigner.dialog.batchSignReport.failure.msg")).append("\n")
            .toString(), failureColor, true)});
         publish(new ReportMessage[]{new ReportMessage(
            DigiMessages.getMessage("digiSigner.dialog.batchSignReport.reason.msg"), true)});
         // Picks the reason text: an invalid page number is shown one-based (page number 0 prints
         // as 1), a missing field is shown with the field name, and a BadPasswordException cause
         // reports encryption. Otherwise the cause's message is shown, or the exception's own
         // message if there is no cause.
         publish(new ReportMessage[]{new ReportMessage(new StringBuilder()
            .append(e instanceof IllegalArgumentException && e.getMessage() != null && e.getMessage().startsWith("Invalid page number") ?
               DigiMessages.formatMessage("digiSigner.dialog.batchSignReport.invalidPageNumber.msg",
                  Integer.toString(this.options.getPageNumber() + 1)) :
               (e instanceof IllegalArgumentException && e.getMessage() != null && e.getMessage().startsWith("The field") && e.getMessage().endsWith("does not exist.") ?
                  DigiMessages.formatMessage("digiSigner.dialog.batchSignReport.fieldNotExistent.msg", this.options.getFieldName()) :
                  (e.getCause() != null && e.getCause() instanceof BadPasswordException ?
                     DigiMessages.getMessage("digiSigner.dialog.batchSignReport.documentEncrypted.msg") :
                     (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()))))
            .append("\n").toString(), failureColor, true)});

         return false;
      }
      finally
      {
         // Queues the temporary file on both paths; if the catch at the inner block already added
         // it, the set ignores the duplicate.
         if (temFeMode && target.exists()) this.tempFiles.add(target);
      }

      return true;
   }

   /**
    * Shows the report dialog, if signing is started (property state).
    */
   @Override
   public final void propertyChange(PropertyChangeEvent event)
   {
      // Only the transition of the "state" property to STARTED matters; DONE and progress events
      // are ignored.
      if (!"state".equals(event.getPropertyName())) return;
      if (!SwingWorker.StateValue.STARTED.equals(event.getNewValue())) return;

      // The dialog is built here and made visible later through invokeLater.
      this.reportWindow = new BatchSignReportDialog(viewer.getViewerFrame());

      SwingUtilities.invokeLater(new ShowReportRunnable(this));
   }

   /**
    * Handles the signed files. If a signed file is open, then it is reloaded.
    */
   private void reloadSignedDocuments()
   {
      // The local variable shadows the field. Each open viewer whose document file was signed is
      // closed and reopened to show the new signature. An exception for one viewer, such as a
      // viewer without a document, is swallowed so the remaining viewers are still checked.
      for (Iterator iter = this.viewer.getOpenViewers().iterator(); iter.hasNext();)
      {
         PdfViewer viewer = (PdfViewer) iter.next();

         try
         {
            File file;
            if (!this.signedFiles.contains(file = viewer.getDocument().getDocumentFile())) continue;

            viewer.closeDocument();
            viewer.openDocument(file.getAbsolutePath());
         }
         catch (Exception localException)
         {
         }
      }
   }


   /**
    * Deletes the temporary files and refreshes the viewer.
    */
   private void cleanUp()
   {
      // Deletion results are ignored; a file that cannot be deleted stays on disk.
      for (Iterator iter = this.tempFiles.iterator(); iter.hasNext();)
      {
         File file = (File) iter.next();
         file.delete();
      }
      this.viewer.refreshView();
      // Jumps to the signature's page only when a document is open and the signature mode is not
      // INVISIBLE.
      if (viewer.getDocument() != null && this.options.getSignatureMode() != SignatureAppearance.INVISIBLE)
      {
         this.viewer.showPage(this.options.getPageNumber());
      }
   }

   /**
    * Signs the source files and stores the result in the target folder
    */
   @Override
   protected final Object doInBackground()
   {
      publish(new ReportMessage[]{new ReportMessage(
         DigiMessages.formatMessage("digiSigner.dialog.batchSignReport.startSigning.msg",
            this.fileQueue.getRoot().getAbsolutePath()) + "\n\n")});
      // The viewer is changed on the event dispatch thread.
      SwingUtilities.invokeLater(new Runnable()
      {
         @Override
         public void run()
         {
            // Switches the viewer to the pan tool before the first file is signed.
            viewer.setDocumentToolMode(DocumentViewModel.DISPLAY_TOOL_PAN);
            viewer.refreshView();
         }
      });
      // Files are signed one after another until the queue is exhausted; the return value is
      // unused by done.
      while (this.fileQueue.hasNext())
      {
         FilePair pair = this.fileQueue.nextPair();
         File source = pair.source;
         File target = pair.target;
         boolean signed = this.signFile(source, target);
         if (signed)
         {
            this.signedFiles.add(target);
         }
         else
         {
            this.failedCount++;
         }
      }
      return null;
   }
}
