package com.symelio.babyschool.ZXing;

/**
 * Hands out the implementation of an interface that suits the platform. Only the default
 * implementation exists here, so that is the one given.
 */
public abstract class PlatformSupportManager<T> {

	private final Class<T> managedInterface;
	private final T defaultImplementation;

	protected PlatformSupportManager(Class<T> managedInterface, T defaultImplementation) {
		this.managedInterface = managedInterface;
		this.defaultImplementation = defaultImplementation;
	}

	public final T build() {
		return managedInterface.cast(defaultImplementation);
	}
}
