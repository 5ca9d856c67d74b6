/*
 * A wizard panel whose editable combo box offers the Elastic Beanstalk applications of the
 * account. read fetches the names each time the step is shown, using the client found in the
 * descriptor under AWSConst.ELASTIC_BEANSTALK_CLIENT, and keeps any name already in the editor.
 * The editor text, typed or picked, is what valid checks and what store writes under
 * AWSConst.APPLICATION_NAME. Changes to that text make the dialog fire a change event, including
 * the ones read causes while refilling the list.
 */
package com.zenridor.cloud.aws.ui;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.model.ApplicationDescription;
import com.zenridor.cloud.aws.AWSConst;
import com.zenridor.cloud.common.IWizardDescriptorComponent;
import com.zenridor.cloud.common.IWizardDescriptorDialog;
import com.zenridor.common.LWEI18N;

import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.awt.Mnemonics;

/**
 * Wizard step that picks one of the account's Elastic Beanstalk applications, listed through the
 * client the account step stored, or takes the name of a new one typed into the list.
 */
public class SelectWebAppComponent extends JPanel implements IWizardDescriptorComponent, DocumentListener {

    /**
     * Told of every change to the editor text.
     */
    private final IWizardDescriptorDialog dialog;

    private JLabel jLabel1;
    private JComboBox<String> jcbApplication;

    public SelectWebAppComponent(IWizardDescriptorDialog dialog) {
        this.dialog = dialog;

        initComponents();

        // Typing and picking from the list both change the editor's text.
        getApplicationEditor().getDocument().addDocumentListener(this);
    }

    private void initComponents() {

        this.jLabel1 = new JLabel();
        this.jcbApplication = new JComboBox<String>();
        // Editable, so a name that is not in the list can be typed for a new application.
        this.jcbApplication.setEditable(true);

        this.setPreferredSize(new Dimension(656, 433));

        Mnemonics.setLocalizedText(this.jLabel1, LWEI18N.getInstance().getProperty("i18n.cloud.deployment.applicationName", //$NON-NLS-1$
                "Application Name:")); //$NON-NLS-1$
        this.jLabel1.setLabelFor(this.jcbApplication);

        final GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // A single row with a 43 px margin, the label, an 18 px gap, and a combo box that can
        // shrink to zero, prefers 489 px and grows.
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGap(43, 43, 43)
                .addComponent(this.jLabel1)
                .addGap(18, 18, 18)
                .addComponent(this.jcbApplication, 0, 489, Short.MAX_VALUE)
                .addGap(29, 29, 29));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGap(17, 17, 17)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jLabel1)
                        .addComponent(this.jcbApplication, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
    }

    /**
     * Casts the combo box's editor component, which Swing's default combo editor provides as a
     * text field.
     */
    private JTextComponent getApplicationEditor() {
        return (JTextComponent) this.jcbApplication.getEditor().getEditorComponent();
    }

    /**
     * Lists the account's applications; a name typed before stays. When the listing fails, the
     * user is told why and can still type a name.
     */
    @Override
    public void read(WizardDescriptor wdp) {
        // Saved first because removing the items clears the selection and with it the editor text.
        String typedName = getApplicationEditor().getText();
        this.jcbApplication.removeAllItems();
        // The descriptor must hold an AWSElasticBeanstalk under this key by the time this step is
        // shown.
        AWSElasticBeanstalk elasticBeanstalkClient = (AWSElasticBeanstalk) wdp.getProperty(AWSConst.ELASTIC_BEANSTALK_CLIENT);
        try {
            // With no filter this lists every application the client can see; the first name added
            // becomes the selection when nothing is selected, so on a first visit with "a" and "b"
            // the editor shows "a".
            for (ApplicationDescription application : elasticBeanstalkClient.describeApplications().getApplications()) {
                this.jcbApplication.addItem(application.getApplicationName());
            }
        } catch (AmazonClientException ex) {
            // notifyLater queues the warning instead of blocking read; names added before the
            // failure stay in the list.
            DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(ex.getMessage(), NotifyDescriptor.WARNING_MESSAGE));
        }
        // Brings back the earlier name even when it is not in the new list, so a second visit with
        // "mine" typed still shows "mine".
        if (!typedName.isEmpty()) {
            this.jcbApplication.setSelectedItem(typedName);
        }
    }

    @Override
    public void store(WizardDescriptor wdp) {
        // Stored untrimmed, exactly as the editor shows it.
        wdp.putProperty(AWSConst.APPLICATION_NAME, getApplicationEditor().getText());
    }

    @Override
    public boolean valid(WizardDescriptor wdp) {
        // A name of only spaces fails after trimming.
        if (getApplicationEditor().getText().trim().isEmpty()) {
            wdp.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE,
                LWEI18N.getInstance().getProperty("i18n.cloud.validator.applicationName", "Application name cannot be empty."));
            return false;
        }

        // Clears any message left by an earlier failed check.
        wdp.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, "");
        return true;
    }

    @Override
    public boolean isFinish() {
        // The wizard continues past this step.
        return false;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        // Fires for typing as well as for the text changes caused by picking or refilling the
        // list.
        this.dialog.fireChangeEvent();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        this.dialog.fireChangeEvent();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        this.dialog.fireChangeEvent();
    }
}
