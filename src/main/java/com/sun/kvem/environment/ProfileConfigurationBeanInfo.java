/*
 * Supplies JavaBeans introspection metadata for ProfileConfiguration from static tables. The
 * property tables are built once in a static block, one property-change event set is created when
 * the class loads, and icons are loaded lazily the first time they are asked for. The nested
 * editor fills its choices from the device list that ProfileEnvironment holds.
 */
package com.sun.kvem.environment;

import java.awt.Image;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditorSupport;
import java.beans.SimpleBeanInfo;

public class ProfileConfigurationBeanInfo extends SimpleBeanInfo {

    private static String[] names = {};
    private static String[] displayNames = {};
    private static String[] descriptions = {};
    private static String[] getters = {};
    private static String[] setters = {};
    private static Class[] propertyEditors = {};
    /**
     * Sized from names, so every table must hold one entry per property at the same index. With
     * the empty tables as declared, no property descriptors are produced.
     */
    private static PropertyDescriptor[] properties = new PropertyDescriptor[names.length];

    /**
     * Built during class initialisation. If introspection fails, this array holds a single null
     * element.
     */
    private static EventSetDescriptor[] eventSets = { createPropertyChangeEventDescriptor() };

    private static Image iconColor16 = null;
    private static Image iconColor32 = null;
    private static Image iconMono16 = null;
    private static Image iconMono32 = null;
    private static String iconNameC16 = null;
    private static String iconNameC32 = null;
    private static String iconNameM16 = null;
    private static String iconNameM32 = null;
    private static int defaultPropertyIndex = -1;

    /**
     * Describes the property-change listener pair on ProfileConfiguration and lists no listener
     * method names. An IntrospectionException is swallowed, and null is returned instead.
     */
    private static EventSetDescriptor createPropertyChangeEventDescriptor() {
        try {
            return new EventSetDescriptor(ProfileConfiguration.class,
                                          "propertyChangeListener",
                                          PropertyChangeListener.class,
                                          new String[] {},
                                          "addPropertyChangeListener",
                                          "removePropertyChangeListener" );
        } catch (IntrospectionException e) {}
        return null;
    }

    static {
        // Fills properties[i] from the parallel arrays at index i. Any IntrospectionException
        // stops the loop, and the later slots stay null.
        try {
            for (int i = 0; i < properties.length; i++) {
                properties[i] = new PropertyDescriptor(names[i], ProfileConfiguration.class, getters[i], setters[i]);
                properties[i].setDisplayName(displayNames[i]);
                properties[i].setShortDescription(descriptions[i]);
                // A null editor entry means the property keeps the default editor lookup.
                if (propertyEditors[i] != null)
                    properties[i].setPropertyEditorClass(propertyEditors[i]);
            }
        } catch (IntrospectionException e) {}
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return properties;
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
        return eventSets;
    }

    public int getDefaultPropertyIndex() {
        // -1 means no default property is chosen.
        return defaultPropertyIndex;
    }

    public int getDefaultEventIndex() {
        // Returns the same -1, so no default event is reported.
        return defaultPropertyIndex;
    }

    /**
     * Each icon type is loaded at most once and then cached in a static field; synchronized keeps
     * two callers from loading the same image at the same time. A type whose name is null, or an
     * unknown type, returns null, and with the names as declared every type does.
     */
    public synchronized java.awt.Image getIcon(int type) {
        switch (type) {
        case ICON_COLOR_16x16:
            if (iconNameC16 == null) return null;
            else {
                if (iconColor16 == null) iconColor16 = loadImage(iconNameC16);
                return iconColor16;
            }
        case ICON_COLOR_32x32:
            if (iconNameC32 == null) return null;
            else {
                if (iconColor32 == null) iconColor32 = loadImage(iconNameC32);
                return iconColor32;
            }
        case ICON_MONO_16x16:
            if (iconNameM16 == null) return null;
            else {
                if (iconMono16 == null) iconMono16 = loadImage(iconNameM16);
                return iconMono16;
            }
        case ICON_MONO_32x32:
            if (iconNameM32 == null) return null;
            else {
                if (iconMono32 == null) iconMono32 = loadImage(iconNameM32);
                return iconMono32;
            }
        default:
            return null;
        }
    }

    /**
     * Gives a property editor a fixed set of choices, the device names currently known to
     * ProfileEnvironment.
     */
    public static class DevicePropertyEditor extends PropertyEditorSupport {

        public String[] getTags() {
            return ProfileEnvironment.getDeviceList();
        }
    }

}
