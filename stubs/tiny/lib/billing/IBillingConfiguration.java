/*
 * Stand-in for the outside billing library's configuration type: the salt and public key that
 * an application registers. No billing service stands behind it.
 */
package tiny.lib.billing;

public interface IBillingConfiguration {

	byte[] getSalt();

	String getPublicKey();
}
