/*
 * Immutable pair of a signature field's name and page number, as returned by signing. Only
 * toString exposes them, for example SignatureField [name=Sig1, pageNumber=2].
 */
package unnamed;

public final class SignatureField {
	
	private String name;
	private int pageNumber;
	
	public SignatureField(String name, int pageNumber) {
		this.name = name;
		this.pageNumber = pageNumber;
	}
	
	public final String toString() {
		StringBuilder builder = (new StringBuilder()).append("SignatureField [name=")
				.append(this.name).append(", pageNumber=").append(this.pageNumber).append("]");
		return builder.toString();
	}
}
