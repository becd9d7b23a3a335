/*
 * Shows the signature details dialog that SignatureDataLoader has just filled with a verification
 * result.
 */
package unnamed;

final class ShowSignatureDialogRunnable implements Runnable {
  private SignatureDataLoader loader;

  ShowSignatureDialogRunnable(SignatureDataLoader loader) {
    this.loader = loader;
  }

  @Override
  public final void run() {
    loader.signatureDialog.setVisible(true);
  }
}
