/*
 * Holds a name, a location and an untyped kind for the license dialogs; only name is public.
 */
package unnamed;

public final class LicenseInfo
{
  public String name;
  String location;
  Object kind;
  
  public LicenseInfo(String name, String location, Object kind)
  {
    this.name = name;
    this.location = location;
    this.kind = kind;
  }
}
