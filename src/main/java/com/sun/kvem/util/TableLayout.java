package com.sun.kvem.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.util.Map;
import java.util.TreeMap;

/**************************************************************************
 * A two-dimensional layout for grids of components. It's easiest to create
 * dialogs and panels of forms with this type of layout. It is not intended to
 * be a replacement for a Grid Bag Layout. It does allow greater control over
 * the dialog's spacing, and allows the user more control over column
 * justification.
 * 
 * <p>
 * Columns may be aligned with WEST (LEFT), CENTER, EAST (RIGHT) or FILL
 * justification, and may be VARIABLE_WIDTH or STATIC_WIDTH.
 * </p>
 * 
 *************************************************************************/

public class TableLayout implements LayoutManager2 {

    /**********************************************************************
     * See class description
     *********************************************************************/
    public static final int FILL = 0;

    /**********************************************************************
     * See class description
     *********************************************************************/
    public static final int CENTER = 1;

    /**********************************************************************
     * See class description
     *********************************************************************/
    public static final int WEST = 2;

    /**********************************************************************
     * See class description
     *********************************************************************/
    public static final int EAST = 3;

    /**********************************************************************
     * See class description
     *********************************************************************/
    public static final int STATIC_WIDTH = 0;

    /**********************************************************************
     * See class description
     *********************************************************************/
    public static final int VARIABLE_WIDTH = 1;

    /**********************************************************************
     * Gridbag constraints.
     *********************************************************************/
    private GridBagConstraints gbc;

    /**********************************************************************
     * This emulates the gridBagLayout
     *********************************************************************/
    private GridBagLayout gridBag;

    /**********************************************************************
     * This indicates the position where the next component will be added.
     *********************************************************************/
    private Point nextLocation;

    /**********************************************************************
     * See above.
     *********************************************************************/
    private int[] columnAlignment;

    /**********************************************************************
     * See above.
     *********************************************************************/
    private int columns;

    /**********************************************************************
     * See above.
     *********************************************************************/
    private int[] columnStyles;

    /**********************************************************************
     * Insets between components.
     *********************************************************************/
    private Insets insets;

    /**********************************************************************
     * Row specific insets.
     *********************************************************************/
    private Map rowInsets;

    /**********************************************************************
     * The default insets have all parameters set to zero.
     *********************************************************************/
    private static final Insets DEFAULT_INSETS = new Insets(0, 0, 0, 0);

    /**************************************************************************
     * Constructor. Provide the number of columns in layout in the constructor.
     * 
     * @param cols
     *            The number of columns in layout. Each row can have from 0 to
     *            columns components.
     *************************************************************************/
    public TableLayout(int cols) {
        gridBag = new GridBagLayout();
        gbc = new GridBagConstraints();
        nextLocation = new Point();
        insets = DEFAULT_INSETS;
        rowInsets = new TreeMap();

        columns = cols;
        // Every column starts STATIC_WIDTH and FILL. cols must be positive, since add divides by
        // it.
        columnStyles = new int[columns];
        columnAlignment = new int[columns];

        for (int i = 0; i < columns; i++) {
            columnStyles[i] = STATIC_WIDTH;
            columnAlignment[i] = FILL;
        }
    }

    /**************************************************************************
     * Sets the column's justification.
     * 
     * @param column
     *            The column which the justification will be applied
     *            to. Counting begins at zero.
     * @param align
     *            The style of alignment within a column. Use TableLayout's
     *            <i>FILL</i> to allow the column to fill horizontally, or
     *            CENTER, WEST or EAST to align the column's components.
     **************************************************************************/
    public void setColumnAlignment(int column, int align) {
        // column must be below the constructor's column count, or an
        // ArrayIndexOutOfBoundsException is thrown.
        this.columnAlignment[column] = align;
    }

    /**************************************************************************
     * Sets the column's weight.
     * 
     * @param column
     *            The column which the weight will be applied
     *            to. Counting begins at zero.
     * @param style
     *            Use TableLayout's VARIABLE_WIDTH to allow the column to grow
     *            and shrink when resizing the parent container. Use
     *            STATIC_WIDTH to specify that column width is fixed.
     **************************************************************************/
    public void setColumnWidth(int column, int style) {
        columnStyles[column] = style;
    }

    /**************************************************************************
     * Adds components in a new location.
     * 
     * @param comp
     *            The component being added to the layout.
     * @param x
     *            The grid bag's gridx
     * @param y
     *            The grid bag's gridy
     *************************************************************************/
    private void add(Component comp, int x, int y) {
        gbc.gridx = x;
        gbc.gridy = y;

        // Only VARIABLE_WIDTH columns take extra horizontal space. Any other style value keeps the
        // previous component's weightx, because gbc is shared.
        switch (columnStyles[x]) {
        case STATIC_WIDTH:
            gbc.weightx = 0;
            break;
        case VARIABLE_WIDTH:
            gbc.weightx = 1;
            break;
        }
        // Insets are chosen per row, and row-specific insets override the layout-wide ones.
        gbc.insets = getRowInsets(y);

        // An alignment value outside the four constants leaves anchor and fill as they were for
        // the previous component.
        if (columnAlignment[x] == FILL) {
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
        } else if (columnAlignment[x] == CENTER) {
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.NONE;
        } else if (columnAlignment[x] == WEST) {
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.NONE;
        } else if (columnAlignment[x] == EAST) {
            gbc.anchor = GridBagConstraints.EAST;
            gbc.fill = GridBagConstraints.NONE;
        }
        // GridBagLayout copies the constraints, so reusing and changing the one gbc object
        // afterwards is allowed.
        gridBag.addLayoutComponent(comp, gbc);
        // The cursor moves right and wraps to column 0 of the next row. With 3 columns, (2,1) is
        // followed by (0,2).
        nextLocation.x = (x + 1) % columns;
        nextLocation.y = ((x + 1) / columns) + y;

    }

    /**************************************************************************
     * Returns insets for row. If no row specific insets are registered, the
     * layout's insets are returned.
     * 
     * @param row
     *            The row, for which the insets are returned.
     * 
     * @return The insets used for row specified.
     *************************************************************************/
    private Insets getRowInsets(int row) {
        Integer indexKey = new Integer(row);
        Object ret = rowInsets.get(indexKey);
        if (ret == null) {
            return insets;
        } else {
            return (Insets) ret;
        }
    }

    /**************************************************************************
     * Adds the specified component with the specified name to the layout.
     * 
     * @param comp
     *            The component to be added.
     * @param constraints
     *            The constraints (where the components are located).
     *************************************************************************/
    public void addLayoutComponent(Component comp, Object constraints) {
        Point addAt = nextLocation;
        if (constraints != null) {
            if (constraints instanceof Point) {
                // A Point places the component explicitly and also moves the automatic cursor on
                // from that point. Any other constraint type is ignored.
                addAt = (Point) constraints;
            }
        }
        add(comp, addAt.x, addAt.y);
    }

    /**************************************************************************
     * Adds the specified component with the specified name to the layout.
     * 
     * @param name
     *            The name of the component to be added.
     * @param comp
     *            The component to be added.
     *************************************************************************/
    public void addLayoutComponent(String name, Component comp) {
        add(comp, nextLocation.x, nextLocation.y);
    }

    /**************************************************************************
     * Returns the alignment along the x axis. This specifies how the component
     * would like to be aligned relative to other components. The value should
     * be a number between 0 and 1 where 0 represents alignment along the
     * origin, 1 is aligned the furthest away from the origin, 0.5 is centered,
     * etc.
     *************************************************************************/
    public float getLayoutAlignmentX(Container target) {
        return gridBag.getLayoutAlignmentX(target);
    }

    /**************************************************************************
     * Returns the alignment along the y axis. This specifies how the component
     * would like to be aligned relative to other components. The value should
     * be a number between 0 and 1 where 0 represents alignment along the
     * origin, 1 is aligned the furthest away from the origin, 0.5 is centered,
     * etc.
     *************************************************************************/
    public float getLayoutAlignmentY(Container target) {
        return gridBag.getLayoutAlignmentY(target);
    }

    /**************************************************************************
     * Invalidates the layout, indicating that if the layout manager has cached
     * information it should be discarded.
     *************************************************************************/
    public void invalidateLayout(Container target) {
        gridBag.invalidateLayout(target);
    }

    /**************************************************************************
     * Lays out the container in the specified panel.
     * 
     * @param parent
     *            The component which needs to be laid out.
     *************************************************************************/
    public void layoutContainer(Container parent) {
        gridBag.layoutContainer(parent);
    }

    /**************************************************************************
     * Returns the maximum dimensions for this layout given the components in
     * the specified target container.
     * 
     * @param target
     *            The component which needs to be laid out.
     *************************************************************************/
    public Dimension maximumLayoutSize(Container target) {
        return gridBag.maximumLayoutSize(target);
    }

    /**************************************************************************
     * Returns the minimum dimensions needed to layout the components contained
     * in the specified target container.
     * 
     * @param parent
     *            The component which needs to be laid out.
     *************************************************************************/
    public Dimension minimumLayoutSize(Container parent) {
        return gridBag.minimumLayoutSize(parent);
    }

    /**************************************************************************
     * Returns the preferred dimensions for this layout given the components in
     * the specified target container.
     * 
     * @param parent
     *            The component which needs to be laid out.
     *************************************************************************/
    public Dimension preferredLayoutSize(Container parent) {
        return gridBag.preferredLayoutSize(parent);
    }

    /**************************************************************************
     * Removes the specified component from the layout.
     * 
     * @param comp
     *            The component to remove.
     *************************************************************************/
    public void removeLayoutComponent(Component comp) {
        gridBag.removeLayoutComponent(comp);
    }

    /**************************************************************************
     * Sets the insets that are used for all rows in the table without specific
     * row insets. The insets of the layout are cloned.
     * 
     * @param inset
     *            The insets to use.
     *************************************************************************/
    public void setInsets(Insets inset) {
        // The insets are cloned so later changes to the caller's object do not affect the layout.
        insets = (Insets) inset.clone();
    }

    /**************************************************************************
     * Sets insets, that are used for specified row. The insets are cloned.
     * 
     * @param row
     *            The row, for which the insets are set.
     * @param inset
     *            The insets to use.
     *************************************************************************/
    public void setRowInsets(int row, Insets inset) {
        // Rows are keyed by Integer in a TreeMap. Setting the same row again replaces its insets,
        // and setting them affects only components added afterwards.
        rowInsets.put(new Integer(row), inset.clone());
    }

}
