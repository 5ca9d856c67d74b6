package com.zenridor.cloud.aws.ui;

import com.zenridor.cloud.common.AbstractWizardDescriptorDialog;
import com.zenridor.cloud.common.IWizardDescriptorComponent;
import com.zenridor.common.LWEI18N;

import java.awt.Component;

/**
 * Dialog for the step that takes the web user password. It creates a single
 * InputDefaultPasswordComponent on the first getComponent call and reuses it afterwards.
 */
public class InputDefaultPasswordDialog extends AbstractWizardDescriptorDialog {

    private InputDefaultPasswordComponent component;

    @Override
    public String GetHelpID() {
        return "deploy.aws";
    }

    @Override
    public Component getComponent() {
        if (this.component == null) {
            this.component = new InputDefaultPasswordComponent(this);
            this.component.setName(LWEI18N.getInstance().getProperty("i18n.cloud.deployment.title.password", "Web User Password"));
        }
        return this.component;
    }

    @Override
    protected IWizardDescriptorComponent getWizardDescriptorComponent() {
        getComponent();
        return this.component;
    }
}
