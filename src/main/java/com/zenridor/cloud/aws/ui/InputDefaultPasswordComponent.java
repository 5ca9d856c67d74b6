/*
 * A wizard panel with two password fields placed like the environment panel, label column then
 * field column. An edit in either field makes the dialog fire a change event, so valid runs again
 * against the current text of both. The check itself is left to
 * AWSConfigurationComponent.validPassword, which also receives the descriptor. store hashes only
 * the first field, since the second is there just for that comparison, and the descriptor never
 * gets the typed text.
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
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.codec.digest.DigestUtils;
import org.openide.WizardDescriptor;
import org.openide.awt.Mnemonics;

/**
 * Final deploy step that takes the web user password typed twice, checked as in
 * AWSConfigurationComponent. Only the password's SHA-256 hex digest is passed on.
 */
public class InputDefaultPasswordComponent extends JPanel implements IWizardDescriptorComponent, DocumentListener {

    /**
     * Told of every change in either password field.
     */
    private final IWizardDescriptorDialog dialog;

    private JLabel jLabel7;
    private JLabel jLabel8;
    /**
     * JPasswordField hands out its text as a char array, which the methods below turn into
     * Strings.
     */
    private JPasswordField jtfPassword;
    private JPasswordField jtfPassword2;

    public InputDefaultPasswordComponent(IWizardDescriptorDialog dialog) {
        this.dialog = dialog;

        initComponents();

        // Listening to both fields means an edit of the confirmation alone also re-runs the match
        // check.
        this.jtfPassword.getDocument().addDocumentListener(this);
        this.jtfPassword2.getDocument().addDocumentListener(this);
    }

    private void initComponents() {

        this.jLabel7 = new JLabel();
        this.jLabel8 = new JLabel();
        this.jtfPassword = new JPasswordField();
        this.jtfPassword2 = new JPasswordField();

        // Kept the same as the environment panel so the wizard keeps one size between steps.
        this.setPreferredSize(new Dimension(656, 433));

        // An ampersand in the localized text marks the mnemonic and is not shown.
        Mnemonics.setLocalizedText(this.jLabel7, LWEI18N.getInstance().getProperty("i18n.cloud.deployment.password", //$NON-NLS-1$
                "Web User Password:")); //$NON-NLS-1$
        this.jLabel7.setLabelFor(this.jtfPassword);

        Mnemonics.setLocalizedText(this.jLabel8, LWEI18N.getInstance().getProperty("i18n.cloud.deployment.confirmpassword", //$NON-NLS-1$
                "Confirm Password:")); //$NON-NLS-1$
        this.jLabel8.setLabelFor(this.jtfPassword2);

        final GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Margins of 43 px left and 29 px right; the fields start at 489 px wide and take any
        // extra width.
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGap(43, 43, 43)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.jLabel7).addComponent(this.jLabel8))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(this.jtfPassword, GroupLayout.DEFAULT_SIZE, 489, Short.MAX_VALUE)
                        .addComponent(this.jtfPassword2))
                .addGap(29, 29, 29));
        // Rows align labels and fields on their baselines; the trailing gap absorbs the remaining
        // height.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGap(17, 17, 17)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jLabel7)
                        .addComponent(this.jtfPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jLabel8)
                        .addComponent(this.jtfPassword2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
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
        // Commons Codec encodes the String as UTF-8 before hashing and returns 64 lowercase hex
        // characters.
        wdp.putProperty(AWSConst.USER_PASSWORD, DigestUtils.sha256Hex(new String(this.jtfPassword.getPassword())));
    }

    @Override
    public boolean valid(WizardDescriptor wdp) {
        // Both fields are read fresh on each call, so the result always matches what is typed now.
        return AWSConfigurationComponent.validPassword(new String(this.jtfPassword.getPassword()), new String(this.jtfPassword2.getPassword()), wdp);
    }

    /**
     * The deploy wizard finishes on this step.
     */
    @Override
    public boolean isFinish() {
        // The Finish button becomes available on this step once valid passes.
        return true;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        // Re-checks the step after any change to either field.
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
