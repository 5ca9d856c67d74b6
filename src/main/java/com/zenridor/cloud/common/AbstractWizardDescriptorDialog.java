package com.zenridor.cloud.common;

import java.awt.Component;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;

/**
 * A wizard step over an IWizardDescriptorComponent: the wizard's reads, stores and checks go to
 * the component, and the component's edits make the wizard check the step again.
 */
public abstract class AbstractWizardDescriptorDialog implements WizardDescriptor.FinishablePanel<WizardDescriptor>, IWizardDescriptorDialog {

    private final ChangeSupport changeSupport = new ChangeSupport(this);

    private WizardDescriptor wizardDescriptor;

    public abstract String GetHelpID();

    @Override
    public abstract Component getComponent();

    protected abstract IWizardDescriptorComponent getWizardDescriptorComponent();

    @Override
    public HelpCtx getHelp() {
        return new HelpCtx(GetHelpID());
    }

    /**
     * After loading, the wizard checks the step, so its first message shows at once.
     */
    @Override
    public void readSettings(WizardDescriptor wiz) {
        this.wizardDescriptor = wiz;
        getWizardDescriptorComponent().read(wiz);
        fireChangeEvent();
    }

    @Override
    public void storeSettings(WizardDescriptor wiz) {
        getWizardDescriptorComponent().store(wiz);
    }

    /**
     * The wizard may ask before the step has been read; the step is not valid then.
     */
    @Override
    public boolean isValid() {
        return wizardDescriptor != null && getWizardDescriptorComponent().valid(wizardDescriptor);
    }

    @Override
    public boolean isFinishPanel() {
        return getWizardDescriptorComponent().isFinish();
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        changeSupport.addChangeListener(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        changeSupport.removeChangeListener(l);
    }

    @Override
    public void fireChangeEvent() {
        changeSupport.fireChange();
    }
}
