/*
 * Pairs a key store with a certificate list; the references are final, but the list is not copied
 * and can still change.
 */
package unnamed;

import java.util.List;

public final class KeyStoreCertificates {

  public final UserKeyStore keyStore;
	public final List certificates;

	public KeyStoreCertificates(final UserKeyStore keyStore,final List certificates){
	  this.keyStore = keyStore;
		this.certificates = certificates;
	}
}
