/*
 * Maps cipher kinds to integer ids and back; getType searches the constants and throws
 * IllegalArgumentException when no id matches.
 */
package crypto;

public enum CipherType
{
  NONE(0), DES(1), TDES(2), TKTDES(3), AES(4);

  private final int id;

  private CipherType(int id) {
    this.id = id;
  }

  public int getId() {
    return this.id;
  }

  public static CipherType getType(int id) {
    for (CipherType type : values()) {
      if (type.getId() == id)
        return type;
    }
    throw new IllegalArgumentException("Unknown id " + id);
  }
}
