// Stand-in for the host app's API: a screen tells the host what it may do without a signed-in account.
package com.qzonex.app;

public interface SecurityRankSupplier {

	enum SecurityRank {
		READ_WRITE_WHEN_NOT_LOGIN
	}

	SecurityRank supplySecurityRank();
}
