/*
 * Robolectric runner that keeps the default sandbox setup and adds one package exclusion.
 */
package com.vallaria.pocketbuy;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Loads the whole org.apache.http set from httpclient on the class path, not the few classes
 * that android-all also holds.
 */
public class PocketBuyTestRunner extends RobolectricTestRunner {

	public PocketBuyTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Building on the default config keeps Robolectric's usual rules; the exclusion makes the
		// sandbox loader leave classes under this prefix to the parent loader, uninstrumented.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.build();
	}
}
