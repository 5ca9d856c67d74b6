/*
 * Wizard dialog with help ID "deploy.aws" that creates one AWSAccountPreferenceComponent on first
 * request, gives it a localized title as its name, and reuses it afterwards.
 */
package com.zenridor.cloud.aws.ui;

import com.zenridor.cloud.common.AbstractWizardDescriptorDialog;
import com.zenridor.cloud.common.IWizardDescriptorComponent;
import com.zenridor.common.LWEI18N;

import java.awt.Component;

public class AWSAccountPreferenceDialog extends AbstractWizardDescriptorDialog {

    private AWSAccountPreferenceComponent component;

    @Override
    public String GetHelpID() {
        return "deploy.aws";
    }

    @Override
    public Component getComponent() {
        if (this.component == null) {
            this.component = new AWSAccountPreferenceComponent(this);
            this.component.setName(LWEI18N.getInstance().getProperty("i18n.cloud.deployment.title.account", "AWS Account Configuration"));
        }
        return this.component;
    }

    @Override
    protected IWizardDescriptorComponent getWizardDescriptorComponent() {
        // Forces the lazy creation so the returned field is never null.
        getComponent();
        return this.component;
    }
}
