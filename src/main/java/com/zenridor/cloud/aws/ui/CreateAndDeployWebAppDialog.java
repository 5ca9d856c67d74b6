package com.zenridor.cloud.aws.ui;

import com.zenridor.cloud.common.AbstractWizardDescriptorDialog;
import com.zenridor.cloud.common.IWizardDescriptorComponent;
import com.zenridor.common.LWEI18N;

import java.awt.Component;

/**
 * Dialog for the step that names the Elastic Beanstalk environment. It creates a single
 * CreateAndDeployWebAppComponent on the first getComponent call and reuses it afterwards.
 */
public class CreateAndDeployWebAppDialog extends AbstractWizardDescriptorDialog {

    private CreateAndDeployWebAppComponent component;

    @Override
    public String GetHelpID() {
        return "deploy.aws";
    }

    @Override
    public Component getComponent() {
        if (this.component == null) {
            this.component = new CreateAndDeployWebAppComponent(this);
            this.component.setName(LWEI18N.getInstance().getProperty("i18n.cloud.deployment.title.environment", "Elastic Beanstalk Environment"));
        }
        return this.component;
    }

    @Override
    protected IWizardDescriptorComponent getWizardDescriptorComponent() {
        getComponent();
        return this.component;
    }
}
