/*
 * Base for emulator configurations that creates its PropertyChangeSupport lazily; the first added
 * listener creates it, and firing or removing before then does nothing.
 */
package com.sun.kvem.environment;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class EmulatorConfigurationSupport implements EmulatorConfiguration {

	static final long serialVersionUID = -2025388419434301111L;

	/**
	 * Being transient, this is null after deserialization until the next listener is added.
	 */
	private transient PropertyChangeSupport propertyChangeSupport;

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}

		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	protected void firePropertyChange(String propertyName, Object oldValue,
			Object newValue) {
		if (propertyChangeSupport != null) {
			propertyChangeSupport.firePropertyChange(propertyName, oldValue,
					newValue);
		}
	}

	public abstract String getConfigurationString();

	public abstract String getName();

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (propertyChangeSupport != null) {
			propertyChangeSupport.removePropertyChangeListener(listener);
		}
	}

}
