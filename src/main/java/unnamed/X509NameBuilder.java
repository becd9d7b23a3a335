package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;

public final class X509NameBuilder {
	public X509NameBuilder() {
	}
	
	// Adds the attribute only when it has a value, keeping the insertion order
	public static void addNameAttribute(Hashtable attributes, Vector ordering, DERObjectIdentifier identifier,
			String value) {
		// Null and empty both count as no value. A repeated identifier overwrites its map value
		// but is listed twice in ordering.
		if (!TextUtils.isNullOrEmpty(value)) {
			attributes.put(identifier, value);
			ordering.add(identifier);
		}
		
	}
}
