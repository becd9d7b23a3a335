/*
 * Deferred action of the sign button: runs the text controller's sign step.
 */
package unnamed;

final class RunSignAction implements Runnable {
  private TextSignatureController controller;

  RunSignAction(TextSignatureController controller) {
    this.controller = controller;
  }

  @Override
  public final void run() {
    controller.sign();
  }
}
