package com.sun.kvem.toolbar;

import com.sun.kvem.util.ToolkitResources;

/**
 * The toolbar's texts: the same "I18N" bundle that ToolkitResources reads.
 */
public class ToolbarResources extends ToolkitResources {
}
