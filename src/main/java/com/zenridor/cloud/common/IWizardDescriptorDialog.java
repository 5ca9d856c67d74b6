package com.zenridor.cloud.common;

/**
 * The wizard step that a component tells about its edits.
 */
public interface IWizardDescriptorDialog {

    /**
     * Asks the wizard to check the step again.
     */
    void fireChangeEvent();
}
