/*
 * Registers a billing configuration with ExFactory when the application starts, so code that asks
 * the factory for IBillingConfiguration receives a LicInfo instance.
 */
package com.lanlelin.cardgames.blondesandbrunettes;

import tiny.lib.billing.IBillingConfiguration;
import tiny.lib.misc.ExApplication;
import tiny.lib.misc.ExFactory;

public class BlondesAndBrunettesSolitairApp extends ExApplication {

	/**
	 * Gives the billing code a salt and a public key through IBillingConfiguration, and both are
	 * fixed constants.
	 */
	private static class LicInfo implements IBillingConfiguration {

		private final static byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0 };

		@Override
		public byte[] getSalt() {
			return SALT;
		}

		@Override
		public String getPublicKey() {
			return "YOUR_LICENSE_PUBLIC_KEY";
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs after super.onCreate, so the base application has finished its own start-up before
		// this implementation is registered.
		ExFactory.putImplObject(IBillingConfiguration.class, new LicInfo());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
