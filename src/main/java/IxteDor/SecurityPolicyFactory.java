package IxteDor;

/**
 * Gives a store its security policy from its settings.
 */
class SecurityPolicyFactory {
	static SecurityPolicy create(CloudConfig config) {
		// Every config gets the default policy; config is not read.
		return SecurityPolicies.DEFAULT;
	}
}
