package unnamed;

/**
 * Shows the report dialog for the sign task on the event dispatcher thread.
 */
final class ShowReportRunnable implements Runnable
{
   /**
    * The sign task.
    */
   private BatchSignTask task;

   /**
    * Instantiates a runnable which shows the report dialog.
    */
   ShowReportRunnable(BatchSignTask task)
   {
      this.task = task;
   }

   /**
    * Shows the report dialog.
    */
   @Override
   public final void run()
   {
      // reportWindow was assigned in propertyChange before this runnable was queued, so it is not
      // null here.
      this.task.reportWindow.setVisible(true);
   }
}
