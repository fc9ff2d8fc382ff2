/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.service.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Keeps the services that the host and its apps register, and hands them back by type. */
public class CyServiceRegistrar {
	private final List<Object> services = new ArrayList<>();

	public void registerService(Object service, Class<?> serviceClass, Properties properties) {
		if (!serviceClass.isInstance(service))
			throw new IllegalArgumentException(service + " is not a " + serviceClass.getName());
		services.add(service);
	}

	/** The first service registered that is of the given type, or null. */
	public <S> S getService(Class<S> serviceClass) {
		for (Object service : services)
			if (serviceClass.isInstance(service))
				return serviceClass.cast(service);
		return null;
	}
}
