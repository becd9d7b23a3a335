package unnamed;

import com.digisigner.gui.common.keystore.UserKeyStoreStatusEnum;

import java.util.List;

/**
 * Outcome of one key store load: its status and the signing certificates found.
 */
public final class KeyStoreLoadResult {

  final UserKeyStoreStatusEnum status;

  final List certificates;

  public KeyStoreLoadResult(UserKeyStoreStatusEnum status) {
    this(status, null);
  }

  public KeyStoreLoadResult(UserKeyStoreStatusEnum status, List certificates) {
    this.status = status;
    this.certificates = certificates;
  }
}
