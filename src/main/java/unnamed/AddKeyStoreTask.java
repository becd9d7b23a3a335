package unnamed;

import com.digisigner.core.keystore.KeyStoreTypeEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreTypeEnum;

import java.io.File;
import java.util.List;

/**
 * This runnable adds a key store chosen by the user to the sign dialog. It is executed in the
 * event-dispatching thread.
 */
final class AddKeyStoreTask implements Runnable {
  private SignPdfController controller;

  AddKeyStoreTask(SignPdfController controller) {
    this.controller = controller;
  }

  public final void run() {
    try {
      KeyStoreRegistry keyStoreRegistry = KeyStoreRegistry.getInstance();
      List supportedTypes = keyStoreRegistry.getAvailableKeyStoreTypes();

      KeyStoreTypeDialog dialog = new KeyStoreTypeDialog(this.controller.viewer.getViewerFrame(),
              supportedTypes);
      dialog.setVisible(true);

      // Check if user cancelled the dialog.
      if (dialog.isCancelled())
        return;

      // Show appropriate dialog and build the key store according to the user's choice.
      UserKeyStoreTypeEnum ksType = dialog.getSelectedType();

      UserKeyStore keyStore = null;

      FrameHolder frameHolder = new FrameHolder(this.controller.viewer.getViewerFrame());
      switch (ksType) {
        case WINDOWS_MY:
          keyStore = WindowsKeyStore.getInstance();
          break;

        case APPLE:
          keyStore = AppleKeyStore.getInstance();
          break;

        case DEMO:
          keyStore = DemoKeyStore.getInstance();
          break;

        case FILE:
          // Files are always opened as PKCS12. Cancelling here or in the token dialog leaves
          // keyStore null, so the task ends silently.
          File file = FileDialogs.showOpenKeyStoreDialog(frameHolder.frame);
          if (file == null)
            keyStore = null;
          else
            keyStore = new FileKeyStore(KeyStoreTypeEnum.PKCS12, file);
          break;

        case TOKEN:
          KeyStoreFileDialog keyStoreDialog = new KeyStoreFileDialog(frameHolder.frame);
          keyStoreDialog.setVisible(true);
          if (keyStoreDialog.isCancelled()) {
            keyStore = null;
            break;
          }
          String tokenName = keyStoreDialog.getTokenName();
          File libraryFile = keyStoreDialog.getLibraryFile();
          keyStore = new Pkcs11KeyStore(tokenName, libraryFile);
          break;
      }

      // If the key store is not loaded, do nothing.
      if (keyStore == null)
        return;

      List keyStores = keyStoreRegistry.getKeyStores();
      // Duplicates are found with the list's equals check, so adding the same store again shows an
      // error instead.
      if (keyStores.contains(keyStore)) {
        DigiMessages.showMessageDialog(this.controller.signDialog, "digiSigner.dialog.error.title",
                "digiSigner.dialog.signPdf.keyStoreAlreadyAddedError.msg");
        return;
      }

      // Otherwise, register the key store and add a panel with its entries to the dialog.
      List entries = keyStore.getEntries();
      keyStoreRegistry.addKeyStore(keyStore);
      this.controller.signDialog.addSignerPanel(keyStore, entries);

      // Refresh the viewer.
      this.controller.viewer.refreshView();
    }
    catch (Exception ex) {
      ErrorReporter.showErrorWithReport(ex, this.controller.viewer.getViewerFrame(), true,
              "digiSigner.dialog.signPdf.addKeyStoreError.msg", new String[0]);
    }
  }
}
