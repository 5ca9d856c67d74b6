package com.zenridor.cloud.common;

import org.openide.WizardDescriptor;

/**
 * The visual part of one wizard step: it loads its fields from the wizard, stores them back, and
 * checks them.
 */
public interface IWizardDescriptorComponent {

    void read(WizardDescriptor wizardDescriptor);

    void store(WizardDescriptor wizardDescriptor);

    /**
     * @return whether the fields may be stored; otherwise the reason is put on the wizard as
     * WizardDescriptor.PROP_ERROR_MESSAGE
     */
    boolean valid(WizardDescriptor wizardDescriptor);

    /**
     * @return whether the wizard may finish on this step
     */
    boolean isFinish();
}
