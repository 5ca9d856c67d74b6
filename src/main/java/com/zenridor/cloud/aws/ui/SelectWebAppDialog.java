package com.zenridor.cloud.aws.ui;

import com.zenridor.cloud.common.AbstractWizardDescriptorDialog;
import com.zenridor.cloud.common.IWizardDescriptorComponent;
import com.zenridor.common.LWEI18N;

import java.awt.Component;

/**
 * Dialog for the step that picks the Elastic Beanstalk application. It creates a single
 * SelectWebAppComponent on the first getComponent call and reuses it afterwards.
 */
public class SelectWebAppDialog extends AbstractWizardDescriptorDialog {

    private SelectWebAppComponent component;

    @Override
    public String GetHelpID() {
        return "deploy.aws";
    }

    @Override
    public Component getComponent() {
        if (this.component == null) {
            this.component = new SelectWebAppComponent(this);
            this.component.setName(LWEI18N.getInstance().getProperty("i18n.cloud.deployment.title.application", "Elastic Beanstalk Application"));
        }
        return this.component;
    }

    @Override
    protected IWizardDescriptorComponent getWizardDescriptorComponent() {
        getComponent();
        return this.component;
    }
}
