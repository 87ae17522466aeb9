package com.sun.kvem.extension.modules;

import java.awt.Dimension;

import javax.swing.table.TableCellRenderer;

/**
 * Draws a utility in the utilities table.
 */
public interface UtilityRenderer extends TableCellRenderer {

    /**
     * Returns the size the given utility's cell needs.
     */
    Dimension getSize(Utility u);
}
