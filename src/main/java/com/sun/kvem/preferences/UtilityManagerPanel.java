/*
 * Shows a panel where the user picks an emulator from a combo box and sees that emulator's
 * utilities as a grid, one utility per cell, plus a modal dialog that lists the emulator's
 * devices. Both maps passed in are keyed by emulator name: one maps to a Utility array, the other
 * to a Vector of device-name strings. The grid table and the device dialog are built on the first
 * resize, not in the constructor, because the column count depends on the panel's width and the
 * dialog needs the ancestor window. After that, each combo selection rebuilds the table model from
 * the chosen emulator's utilities and resets the row heights. Callers register their mouse and
 * selection listeners before the panel is first resized, since those listeners are attached only
 * when the table is created.
 */
package com.sun.kvem.preferences;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.extension.modules.SimpleUtilityRenderer;
import com.sun.kvem.extension.modules.Utility;
import com.sun.kvem.util.ToolkitResources;
import com.sun.kvem.util.UIAction;
import com.sun.kvem.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class UtilityManagerPanel extends JPanel {

    /**
     * The combo box is filled from the keys of devices, so each of those keys should also be a key
     * in utilities; otherwise building the grid reads the length of a null array.
     */
    public UtilityManagerPanel(Map devices, Map utilities, int columns) {
        this.utilities = utilities;
        this.devices = devices;
        requestedCols = columns;
        instance = this;
        initComponents();
    }

    /**
     * Wraps the model in a new UtilityTable inside a scroll pane whose viewport takes the table's
     * background, so space below the last row matches the cells. The column header view is cleared
     * because the table has no header.
     */
    private void addNewLayoutTable(Utility utilities[], TableModel model) {
        layoutTable = new UtilityTable(model);
        layoutTable.adjustRowHeights();
        scroll = new JScrollPane(layoutTable);
        scroll.getViewport().setBackground(layoutTable.getBackground());
        scroll.setColumnHeaderView(null);
        add(scroll, "Center");
        revalidate();
    }

    /**
     * Finds the widest preferred renderer width across all utilities and divides the available
     * width by it, so every column is wide enough for any utility.
     */
    private int calculateColumnCount(int availableWidth, Utility utilities[]) {
        int colWidth = 0;
        for (int i = 0; i < utilities.length; i++) {
            int w = (int)utilities[i].getRenderer().getSize(utilities[i]).getWidth();
            colWidth = Math.max(w, colWidth);
        }

        // Integer division: a width of 500 with a widest renderer of 120 gives 4 columns. With no
        // utilities, or renderers all of width 0, or a width smaller than one renderer, a single
        // column is used.
        int columns = colWidth > 0 ? availableWidth / colWidth : 1;
        return Math.max(columns, 1);
    }

    private TableModel createNewDataModel(Utility utilities[]) {
        // The border is the EmptyBorder set in initComponents, so its 12-pixel insets on each side
        // are subtracted first: a panel 524 wide leaves 500 for columns.
        Dimension size = getSize();
        Insets padding = getBorder().getBorderInsets(this);
        // Any positive requested count yields exactly one column; only zero or less lets the width
        // decide.
        if(requestedCols > 0) {
            cols = 1;
        } else {
            cols = calculateColumnCount((int)size.getWidth() - padding.left - padding.right, utilities);
        }
        // Adding 0.99 before truncating rounds up to whole rows. For example, 7 utilities in 3
        // columns gives 2.33 + 0.99 = 3.32, so 3 rows, while 6 utilities gives 2 + 0.99 = 2.99, so
        // 2 rows.
        int rowCount = (int)((double)utilities.length / (double)cols + 0.98999999999999999D);
        // Column names stay null, since the table shows no header.
        String colNames[] = new String[cols];
        Utility data[][] = new Utility[rowCount][cols];
        int p = 0;
        for(int r = 0; r < rowCount; r++) {
            for(int c = 0; c < cols; c++) {
                // Filling goes row by row, left to right. Once all utilities are placed, the rest
                // of the last row stays null, and the renderer and row-height code treat those
                // cells as empty.
                if(p == utilities.length)
                    break;
                data[r][c] = utilities[p];
                p++;
            }

        }

        DefaultTableModel defaultTablemodel = null;
        defaultTablemodel = new DefaultTableModel(data, colNames);
        return defaultTablemodel;
    }

    /**
     * Names come in the map's own key iteration order, which sets the combo box order.
     */
    private String[] getEmulatorNames(Map map) {
        Set keys = map.keySet();
        return(String[])keys.toArray(new String[keys.size()]);
    }

    private String getSelectedEmulator() {
        return(String)cbxEmulators.getSelectedItem();
    }

    private void initComponents() {
        // Opens the device dialog for the selected emulator, and does nothing until the first
        // resize has created the dialog.
        Action devicesAction = new UIAction(ToolkitResources.getString("DEVICES"), null, ToolkitResources.getString("DEVICES_TOOLTIP"), ToolkitResources.getString("DEVICES_SHORTCUT").charAt(0), KeyStroke.getKeyStroke(68, 128), true) {

            public void actionPerformed(ActionEvent ae) {
                if(deviceDlg != null)
                    deviceDlg.showForEmulator(getSelectedEmulator());
            }
        };
        // The action is put in the action map and its own accelerator key is bound in this panel's
        // input map, so the shortcut fires it as well as the button.
        getActionMap().put("devices", devicesAction);
        getInputMap(2).put((KeyStroke)devicesAction.getValue("AcceleratorKey"), "devices");
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(12, 12, 12, 12));
        emulatorNames = getEmulatorNames(devices);
        JPanel pnlLabels = new JPanel();
        JLabel lblEmulator = new JLabel((new StringBuffer()).append(ToolkitResources.getString("EMULATORS")).append(":").toString());
        btnDevices = new JButton();
        btnDevices.setAction(devicesAction);
        cbxEmulators = new JComboBox(emulatorNames);
        cbxEmulators.addActionListener(new ActionListener() {

            // Rebuilds the grid for the newly chosen emulator, recounting columns from the current
            // width. Setting a new model drops the old per-row heights, so they are applied again.
            public void actionPerformed(ActionEvent ae) {
                String e = getSelectedEmulator();
                Utility utilities[] = (Utility[])UtilityManagerPanel.this.utilities.get(e);
                TableModel model = createNewDataModel(utilities);
                layoutTable.setModel(model);
                layoutTable.adjustRowHeights();
                revalidate();
            }

        });
        pnlLabels.setLayout(new BorderLayout(6, 0));
        pnlLabels.setBorder(new EmptyBorder(new Insets(0, 0, 11, 0)));
        pnlLabels.add(lblEmulator, "West");
        pnlLabels.add(cbxEmulators, "Center");
        pnlLabels.add(btnDevices, "East");
        addComponentListener(new ComponentAdapter() {

            // Runs on every resize but builds the table and the dialog only once each. Later
            // resizes leave the grid unchanged until another emulator is chosen.
            public void componentResized(ComponentEvent event) {
                if(layoutTable == null) {
                    String e = getSelectedEmulator();
                    Utility utilities[] = (Utility[])UtilityManagerPanel.this.utilities.get(e);
                    addNewLayoutTable(utilities, createNewDataModel(utilities));
                    layoutTable.adjustRowHeights();
                    // The listeners stored by the two add methods are attached here, once; a
                    // listener stored after this point is never attached to the table.
                    layoutTable.addMouseListener(doubleClickListener);
                    layoutTable.getSelectionModel().addListSelectionListener(selectionListener);
                }
                if(deviceDlg == null) {
                    // The cast requires the panel's ancestor window to be a Frame. Inside this
                    // listener, instance refers to the outer panel.
                    deviceDlg = new DeviceListDialog((Frame)WindowUtils.getAncestorWindow(instance));
                    deviceDlg.setDevices(devices);
                }
            }

        });
        add(pnlLabels, "North");
    }

    /**
     * Stores a single listener, replacing any earlier one. It takes effect only if set before the
     * table is built on the first resize.
     */
    public void addLayoutTableDoubleClickListener(MouseListener listener) {
        doubleClickListener = listener;
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Returns null when no cell is selected, or when the selected cell is an empty slot in the
     * last row. The table must already exist.
     */
    public Utility getSelectedUtility() {
        int row = layoutTable.getSelectedRow();
        int col = layoutTable.getSelectedColumn();
        if(row >= 0 && col >= 0)
            return(Utility)layoutTable.getValueAt(row, col);
        else
            return null;
    }

    /**
     * Loads a class by name and turns a ClassNotFoundException into a NoClassDefFoundError that
     * keeps the exception as its cause.
     */
    static Class class$(String className) {
        Class class1;
        try {
            class1 = Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
        return class1;
    }

    static Class panelClass;
    private static final Debug debug;
    JButton btnDevices;
    JComboBox cbxEmulators;
    private DeviceListDialog deviceDlg;
    MouseListener doubleClickListener;
    private String emulatorNames[];
    private UtilityTable layoutTable;
    private JScrollPane scroll;
    ListSelectionListener selectionListener;
    private Map utilities;
    private Map devices;
    private int cols;
    private final int requestedCols;
    /**
     * Renderer used for cells that hold no utility.
     */
    private SimpleUtilityRenderer DEFAULT_RENDERER = new SimpleUtilityRenderer();
    /**
     * Points at this panel so that the anonymous listeners can find its ancestor window.
     */
    private final UtilityManagerPanel instance;

    static  {
        Class class1;
        // Resolves the panel's Class once, caching it in panelClass, and creates the Debug logger
        // used by the table's row-height tracing.
        if(panelClass == null) {
            class1 = class$("com.sun.kvem.preferences.UtilityManagerPanel");
            panelClass = class1;
        } else {
            class1 = panelClass;
        }
        debug = Debug.create(class1);
    }

    /**
     * Modal dialog that shows one emulator's device names in a list. setDevices must run before
     * showForEmulator, which otherwise returns without showing anything.
     */
    class DeviceListDialog extends JDialog
    {
        private void initComponents()
        {
            separator = new JSeparator();
            JPanel panel = new JPanel(new BorderLayout(0, 6));
            JPanel bottom = new JPanel(new BorderLayout(0, 6));
            JButton btnClose = new JButton(ToolkitResources.getString("CLOSE"));
            btnClose.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    UtilityManagerPanel.DeviceListDialog.this.setVisible(false);
                }
            });

            list = new JList(new DefaultListModel());
            JScrollPane jspList = new JScrollPane(list);
            bottom.setBorder(new EmptyBorder(6, 0, 0, 0));
            bottom.add(separator, "North");
            bottom.add(btnClose, "East");
            panel.setBorder(new EmptyBorder(11, 11, 11, 11));
            panel.add(new JLabel(ToolkitResources.getString("AVAILABLE_DEVICES")), "North");
            panel.add(jspList, "Center");
            panel.add(bottom, "South");
            getContentPane().add(panel);
            getRootPane().setDefaultButton(btnClose);
            pack();
        }

        /**
         * Measures, in pixels with the dialog's font, the widest device name across every
         * emulator, so the list fits any emulator without resizing. Each map value must be a
         * Vector of Strings.
         */
        private int getMaxDeviceNameLength() {
            FontMetrics metrics = getFontMetrics(getFont());
            int maxlen = 0;
            Collection values = devices.values();
            Iterator iter = values.iterator();
            do {
                if(!iter.hasNext())
                    break;
                Vector v = (Vector)iter.next();
                Iterator viter = v.iterator();
                do {
                    if(!viter.hasNext())
                        break;
                    String devName = (String)viter.next();
                    maxlen = Math.max(metrics.stringWidth(devName), maxlen);
                } while(true);
            } while(true);
            return maxlen;
        }

        /**
         * Finds the longest device Vector and multiplies its size by the font's line height: 12
         * names at 16 pixels per line give 192.
         */
        private int getMaxListHeight() {
            FontMetrics metrics = getFontMetrics(getFont());
            int height = 0;
            Collection values = devices.values();
            Iterator iter = values.iterator();
            do {
                if(!iter.hasNext())
                    break;
                Vector v = (Vector)iter.next();
                height = Math.max(height, v.size());
            } while(true);
            return metrics.getHeight() * height;
        }

        /**
         * The map is stored before measuring because both measuring methods read this field. Each
         * size is at least the 200 by 100 floor in dlgDimension; for example, a widest name of 150
         * pixels still gives a width of 200. The size is applied to the list's scroll viewport,
         * and the separator is given the same width.
         */
        public void setDevices(Map devices) {
            this.devices = devices;
            maxlen = Math.max(getMaxDeviceNameLength(), (int)dlgDimension.getWidth());
            maxheight = Math.max(getMaxListHeight(), (int)dlgDimension.getHeight());
            JComponent parent = (JComponent)list.getParent();
            parent.setPreferredSize(new Dimension(maxlen, maxheight));
            separator.setPreferredSize(new Dimension(maxlen, 2));
            setResizable(false);
            pack();
        }

        public void showForEmulator(String emulator) {
            if(devices == null)
                return;
            Vector v = (Vector)devices.get(emulator);
            if(v == null)
                return;
            // The list is refilled only when the emulator differs from the one last shown, so
            // reopening for the same emulator keeps the existing entries.
            if(currEmulator == null || !currEmulator.equals(emulator)) {
                DefaultListModel model = (DefaultListModel)list.getModel();
                model.removeAllElements();
                String s;
                for(Iterator iter = v.iterator(); iter.hasNext(); model.addElement(s))
                    s = (String)iter.next();

            }
            currEmulator = emulator;
            Window owner = getOwner();
            setTitle(emulator);
            // Places the dialog just right of the owner window with the top edges aligned.
            // getLocationOnScreen requires the owner to be showing on screen. Because the dialog
            // is modal, setVisible blocks until Close hides it.
            Point pos = owner.getLocationOnScreen();
            setLocation(owner.getWidth() + (int)pos.getX(), (int)pos.getY());
            setVisible(true);
        }

        String currEmulator;
        Map devices;
        JList list;
        int maxlen;
        int maxheight;
        JSeparator separator;
        private final Dimension dlgDimension = new Dimension(200, 100);

        DeviceListDialog(Frame parent) {
            super(parent, true);
            initComponents();
        }
    }


    public class UtilityTable extends JTable {

        /**
         * Sets each row to the height of its tallest utility renderer and records it in
         * rowHeights. That array is reallocated only when the model has more rows than it can
         * hold.
         */
        private void adjustRowHeights() {
            TableModel model = getModel();
            int rows = model.getRowCount();
            int cols = model.getColumnCount();
            if(rowHeights == null || rowHeights.length < rows)
                rowHeights = new int[rows];
            for(int i = 0; i < rows; i++) {
                int maxheight = 0;
                for(int j = 0; j < cols; j++) {
                    Utility util = (Utility)model.getValueAt(i, j);
                    // the last row may be only partly filled
                    if(util == null)
                        continue;
                    maxheight = Math.max((int)util.getRenderer().getSize(util).getHeight(), maxheight);
                }

                rowHeights[i] = maxheight;
                setRowHeight(i, maxheight);
                debug.println(3, "adjusting row {0} to height {1}", i, maxheight);
            }

        }

        /**
         * Each cell is drawn by its own utility's renderer, so different utilities can look
         * different in one table. Empty cells fall back to the panel's default renderer.
         */
        public TableCellRenderer getCellRenderer(int row, int column) {
            Utility utility = (Utility)getValueAt(row, column);
            return utility != null ? utility.getRenderer() : DEFAULT_RENDERER;
        }

        public boolean isCellEditable(int x, int y) {
            return false;
        }

        public final Dimension SPACING = new Dimension(6, 6);
        private int rowHeights[];
        private int columns;
        private int rows;

        /**
         * Cells are selected one at a time, with no grid lines or header, and no cell can be
         * edited. One keystroke is bound to the action key "None", replacing the table's default
         * binding for it in that input map.
         */
        public UtilityTable(TableModel model) {
            super(model);
            setLayout(null);
            setSelectionMode(0);
            setCellSelectionEnabled(true);
            setShowGrid(false);
            setTableHeader(null);
            getInputMap(1).put(KeyStroke.getKeyStroke(10, 0), "None");
        }

    }


}
