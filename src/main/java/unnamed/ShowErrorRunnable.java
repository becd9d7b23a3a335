package unnamed;

/**
 * Shows the error message for an exception on the event dispatcher thread.
 */
final class ShowErrorRunnable implements Runnable
{
   /**
    * The sign task.
    */
   private BatchSignTask task;

   /**
    * The exception to be shown.
    */
   private Exception exception;

   /**
    * Instantiates a runnable which shows the error of the given task.
    */
   ShowErrorRunnable(BatchSignTask task, Exception exception)
   {
      this.task = task;
      this.exception = exception;
   }

   /**
    * Shows the error message.
    */
   @Override
   public final void run()
   {
      // The viewer frame is the dialog parent. No message arguments are passed.
      ErrorReporter.showErrorWithReport(this.exception, this.task.viewer.getViewerFrame(), 
         true, "digiSigner.dialog.signPdf.batchSignError.msg", new String[0]);
   }
}
