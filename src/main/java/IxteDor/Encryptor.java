/*
 * Abstract base whose subclasses report a type name, encrypt and decrypt strings, and define
 * reset.
 */
package IxteDor;

/**
 * Encrypts and decrypts strings.
 */
abstract class Encryptor {
	public abstract String getType();

	public abstract String encrypt(String input) throws Exception;

	public abstract String decrypt(String input) throws Exception;

	public abstract void reset();
}
