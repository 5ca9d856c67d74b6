package com.zenridor.cloud.aws.ui;

import com.zenridor.cloud.common.AbstractWizardDescriptorDialog;
import com.zenridor.cloud.common.IWizardDescriptorComponent;

import java.awt.Component;

/**
 * Dialog for the save-as step. It creates a single AWSConfigurationComponent on the first
 * getComponent call and reuses it afterwards.
 */
public class AWSConfigurationDialog extends AbstractWizardDescriptorDialog {

    private AWSConfigurationComponent component;

    @Override
    public String GetHelpID() {
        return "saveas.aws";
    }

    @Override
    public Component getComponent() {
        if (this.component == null) {
            this.component = new AWSConfigurationComponent(this);
            this.component.setName(this.component.getTitle());
        }
        return this.component;
    }

    @Override
    protected IWizardDescriptorComponent getWizardDescriptorComponent() {
        getComponent();
        return this.component;
    }
}
