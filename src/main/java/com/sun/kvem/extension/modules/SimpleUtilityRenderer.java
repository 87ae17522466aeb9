/*
 * Draws a utility as a table cell: an HTML-wrapped label with the chosen horizontal alignment,
 * next to its icon or a shared placeholder icon. getSize estimates the cell size from the same
 * icon, the icon-text gap, the label's width in the current font and the shared border's insets.
 * Cell values that are null or not a Utility produce no component.
 */
package com.sun.kvem.extension.modules;

import com.sun.kvem.environment.ToolkitDirs;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class SimpleUtilityRenderer 
        extends DefaultTableCellRenderer 
        implements UtilityRenderer {

    /**
     * Stays null if loading throws. getSize and getTableCellRendererComponent then treat the
     * utility as having no icon.
     */
    private static Icon DEFAULT_EMPTY_ICON = null;
    static {
        try {
            DEFAULT_EMPTY_ICON =
                new ImageIcon(
                    ToolkitDirs.LIB + "/images/" + "empty-util-small.gif"
                );
        } catch (Exception ex) {

        }
    }


    /**
     * Static and shared by every instance. getSize casts it to EmptyBorder to read its insets: 6
     * top, 6 left, 6 bottom and 0 right.
     */
    private static Border border = new EmptyBorder(6, 6, 6, 0);
    private int textAlignment;

    public SimpleUtilityRenderer() {
        this(SwingConstants.LEFT);
    }

    public SimpleUtilityRenderer(int textAlignment) {
        super();

        this.textAlignment = textAlignment;

        setBorder(border);
        setIconTextGap(6);
        setText("");
        setIcon(null);
        setVerticalAlignment(SwingConstants.CENTER);
    }


    /**
     * Wraps the label in HTML so the cell shows it as a paragraph with the given alignment. For
     * example, LEFT and "Run" give <html><p align=left>Run</p></html>, and any value other than
     * LEFT or RIGHT gives center.
     */
    private String decorateLabel(String label, int x) {
        StringBuffer wrappedLabel = new StringBuffer();

        wrappedLabel.append("<html>");
        if (x == SwingConstants.LEFT)
            wrappedLabel.append("<p align=left>");
        else if (x == SwingConstants.RIGHT)
            wrappedLabel.append("<p align=right>");
        else
            wrappedLabel.append("<p align=center>");
        wrappedLabel.append(label);
        wrappedLabel.append("</p>");
        wrappedLabel.append("</html>");
        
        return wrappedLabel.toString();
    }


    public Dimension getSize(Utility u) {
        Icon icon = u.getIcon();
        String label = u.getLabel();

        if (icon == null)
            icon = DEFAULT_EMPTY_ICON;

        int x = 0;
        int y = 0; 

        y = (icon != null ? icon.getIconHeight() : 0);
        Insets insets = ((EmptyBorder) border).getBorderInsets();
        if (insets != null)
            y += insets.top + insets.bottom;

        // Example with the default gap of 6: a 16x16 icon and a label 50 pixels wide give x = 16 +
        // 6 + 50 + 6 = 78 and y = 16 + 6 + 6 = 28.
        x = 
            (icon != null ? icon.getIconWidth() : 0) +
            getIconTextGap() + 
            getFontMetrics(getFont()).stringWidth(label);

        if (insets != null)
            x += insets.left + insets.right;

        return new Dimension(x, y);
    }


    public Component getTableCellRendererComponent(
        JTable table, 
        Object value, 
        boolean isSelected, 
        boolean hasFocus, 
        int row, 
        int column
    ) {
        // Called first so the superclass applies the table's colors, font and selection state
        // before the text and icon are replaced.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Null values, and values that are not a Utility, yield null instead of a component.
        if (value == null)
            return null;

        if (value instanceof Utility) {
            Utility u = (Utility)value;
            setText(decorateLabel(u.getLabel(), textAlignment));
            Icon icon = u.getIcon();
            if (icon == null)
                setIcon(DEFAULT_EMPTY_ICON);
            else
                setIcon(icon);
        } else {
            return null;
        }

        return this;
    }
}
