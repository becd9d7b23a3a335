package unnamed;

/**
 * The name parts of a certificate subject or issuer, each possibly repeated; never null.
 */
public final class DistinguishedName {

	public String[] commonNames;
	public String[] organizationalUnits;
	public String[] organizations;
	public String[] localities;
	public String[] states;
	public String[] countries;
}
