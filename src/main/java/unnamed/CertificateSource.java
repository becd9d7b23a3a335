/*
 * Declares a source that supplies certificates as an untyped list.
 */
package unnamed;

import java.util.List;

public interface CertificateSource {

    /**
     * The list is raw, so callers must cast each element.
     */
    List getCertificates();
}
