package IxteDor;

/**
 * This class defines password-based encryption.
 */
class PasswordEncryptor extends Encryptor {

    private final String password;

    /**
     * Initializes a new instance of this class.
     *
     * @param password the password string
     */
    public PasswordEncryptor(String password) {
        this.password = password;
    }

    /**
     * Creates a new instance of this class.
     *
     * @param password the password string
     * @return the new instance
     * @throws Exception if some error occurs
     */
    public static PasswordEncryptor create(String password) throws Exception {
        return new PasswordEncryptor(password);
    }

    /**
     * Returns the type of the password-based encryption.
     *
     * @return the type
     */
    @Override
    public String getType() {
        return "PASSWORD";
    }

    /**
     * Encrypts the input string.
     *
     * @param input input string
     * @return the encrypted string
     * @throws Exception if some error occurs
     */
    @Override
    public String encrypt(String input) throws Exception {
        // Text is encoded before the cipher runs; decrypt undoes the two steps in reverse order.
        return PasswordCipher.apply(password, Utils.encodeText(input));
    }

    /**
     * Decrypts the input string.
     *
     * @param input input string
     * @return the decrypted string
     * @throws Exception if some error occurs
     */
    @Override
    public String decrypt(String input) throws Exception {
        // The same PasswordCipher.apply call is used both ways, so the cipher must be its own
        // inverse for a given password.
        return Utils.decodeText(PasswordCipher.apply(password,
                input));
    }

    /**
     * Does nothing for this encryptor.
     */
    @Override
    public void reset() {
    }
}
