package com.sun.kvem.util;

import java.awt.Component;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**************************************************************************
 * Helper class for controling the component state. StateController
 * may be used as listener container. This means, that StateController can be
 * added to appropriated listeners' events for controling of {@code Component}
 * when its listeners events.
 * </p>
 * <b color="red">NOTE:</b> This is just appropriated listener to mange some
 * other components on repaint as example.
 *
 *************************************************************************/

public class StateController implements DocumentListener {
    private final Component component;

    private final StateCondition condition;

    /**************************************************************************
     * Main constructor to create instance.
     *
     * @param comp
     *            - event listener container. This is just component, that fire
     *            listeners event.
     * @param stateCondition
     *            - conditional controler of &lt;b&gt;this&lt;/b&gt; component.
     *************************************************************************/
    public StateController(Component comp, StateCondition stateCondition) {
        component = comp;
        condition = stateCondition;
    }

    public void changedUpdate(DocumentEvent evt) {
        // Every document change re-evaluates the condition and sets the component's enabled state
        // from the result.
        component.setEnabled(condition.enable(component, evt));
    }

    public void insertUpdate(DocumentEvent evt) {
        component.setEnabled(condition.enable(component, evt));
    }

    public void removeUpdate(DocumentEvent evt) {
        component.setEnabled(condition.enable(component, evt));
    }
}
