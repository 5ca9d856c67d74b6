/*
 * A wizard panel with two text fields for the environment's name and description, placed by a
 * GroupLayout in label and field columns. Each edit of the name field makes the dialog fire a
 * change event so the step's valid check runs again. The description field has no listener because
 * valid never looks at it. store copies both texts, as typed, into the wizard descriptor under the
 * AWSConst keys.
 */
package com.zenridor.cloud.aws.ui;

import com.zenridor.cloud.aws.AWSConst;
import com.zenridor.cloud.common.IWizardDescriptorComponent;
import com.zenridor.cloud.common.IWizardDescriptorDialog;
import com.zenridor.common.LWEI18N;

import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.WizardDescriptor;
import org.openide.awt.Mnemonics;

/**
 * Wizard step that names the Elastic Beanstalk environment the web app is deployed to, with an
 * optional description.
 */
public class CreateAndDeployWebAppComponent extends JPanel implements IWizardDescriptorComponent, DocumentListener {

    /**
     * Told of every change to the name so the wizard can re-check this step.
     */
    private final IWizardDescriptorDialog dialog;

    private JLabel jLabel1;
    private JLabel jLabel2;
    private JTextField jtfEnvironmentName;
    private JTextField jtfEnvironmentDescription;

    public CreateAndDeployWebAppComponent(IWizardDescriptorDialog dialog) {
        this.dialog = dialog;

        // Must come before the listener is added, since the text field exists only after this
        // call.
        initComponents();

        this.jtfEnvironmentName.getDocument().addDocumentListener(this);
    }

    private void initComponents() {

        this.jLabel1 = new JLabel();
        this.jLabel2 = new JLabel();
        this.jtfEnvironmentName = new JTextField();
        this.jtfEnvironmentDescription = new JTextField();

        // The same 656 by 433 size the other panels here set.
        this.setPreferredSize(new Dimension(656, 433));

        // Mnemonics reads an ampersand in the localized text as the mnemonic marker and strips it
        // from the shown label.
        Mnemonics.setLocalizedText(this.jLabel1, LWEI18N.getInstance().getProperty("i18n.cloud.deployment.environmentName", //$NON-NLS-1$
                "Environment Name:")); //$NON-NLS-1$
        // Links the label to the field, so its mnemonic moves focus to the name field.
        this.jLabel1.setLabelFor(this.jtfEnvironmentName);

        Mnemonics.setLocalizedText(this.jLabel2, LWEI18N.getInstance().getProperty("i18n.cloud.deployment.environmentDescription", //$NON-NLS-1$
                "Description:")); //$NON-NLS-1$
        this.jLabel2.setLabelFor(this.jtfEnvironmentDescription);

        final GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // From left to right: a 43 px margin, the label column, an 18 px gap, then the fields,
        // which start at 489 px and take any extra width, and a 29 px margin.
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGap(43, 43, 43)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.jLabel1).addComponent(this.jLabel2))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(this.jtfEnvironmentName, GroupLayout.DEFAULT_SIZE, 489, Short.MAX_VALUE)
                        .addComponent(this.jtfEnvironmentDescription))
                .addGap(29, 29, 29));
        // Each label sits on its field's baseline; fields keep their preferred height and the
        // trailing container gap takes the leftover height.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGap(17, 17, 17)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jLabel1)
                        .addComponent(this.jtfEnvironmentName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jLabel2)
                        .addComponent(this.jtfEnvironmentDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
    }

    /**
     * Loads nothing: the fields keep their earlier edits.
     */
    @Override
    public void read(WizardDescriptor wdp) {
    }

    @Override
    public void store(WizardDescriptor wdp) {
        // Stored untrimmed: " prod " passes valid and is stored with its spaces.
        wdp.putProperty(AWSConst.ENVIRONMENT_NAME, this.jtfEnvironmentName.getText());
        wdp.putProperty(AWSConst.ENVIRONMENT_DESCRIPTION, this.jtfEnvironmentDescription.getText());
    }

    /**
     * Only the environment name is required; Elastic Beanstalk checks the rest of its rule.
     */
    @Override
    public boolean valid(WizardDescriptor wdp) {
        // Trimming makes a name of only spaces count as empty.
        if (this.jtfEnvironmentName.getText().trim().isEmpty()) {
            wdp.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE,
                LWEI18N.getInstance().getProperty("i18n.cloud.validator.environmentName", "Environment name cannot be empty."));
            return false;
        }

        // Clears a message left by an earlier failed check.
        wdp.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, "");
        return true;
    }

    @Override
    public boolean isFinish() {
        // Not the last step, so the wizard cannot finish here.
        return false;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        // Every kind of document change makes the dialog fire a change event so the step is
        // checked again.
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
