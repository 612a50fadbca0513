package unnamed;

/**
 * Stand-in for the cipher of the hidden raw resources (mtsza, mtszb, mtszc).
 * By the project's rule it decrypts nothing: decrypt always refuses, and the
 * raw resources ship empty, so the built-in page shows.
 */
public class Cipher {

    public static String algorithm;
    public static int option;

    public Cipher(String key) {
    }

    /**
     * Every call throws, so a caller must catch it and fall back.
     */
    public String decrypt(String text) throws Exception {
        throw new UnsupportedOperationException("decrypts nothing");
    }
}
