/*
 * Swing wizard panel that collects an endpoint, an AWS access key ID and secret access key, and a
 * web user password typed twice. Edits in any of the five fields call the dialog's
 * fireChangeEvent. valid checks endpoint, key ID, secret and then the password pair via
 * validPassword, stopping at the first failure and leaving its message on the WizardDescriptor.
 * store puts the trimmed keys, the endpoint as typed and a SHA-256 hex digest of the password on
 * the descriptor; read does nothing, so every field starts from its resource bundle text.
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
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.codec.digest.DigestUtils;
import org.openide.WizardDescriptor;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

public class AWSConfigurationComponent extends JPanel implements IWizardDescriptorComponent, DocumentListener {

    /**
     * Receives fireChangeEvent from every document change in the five input fields.
     */
    private final IWizardDescriptorDialog dialog;

    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JTextField jtfAccessKeyID;
    private JTextField jtfEndpoint;
    private JPasswordField jtfPassword;
    private JPasswordField jtfPassword2;
    private JTextField jtfSecretAccessKey;

    /**
     * Creates new form AWSConfigurationComponent
     */
    public AWSConfigurationComponent(IWizardDescriptorDialog dialog) {
        this.dialog = dialog;

        initComponents();

        // Both password fields are watched too, so typing the confirmation rechecks the match.
        this.jtfAccessKeyID.getDocument().addDocumentListener(this);
        this.jtfSecretAccessKey.getDocument().addDocumentListener(this);
        this.jtfEndpoint.getDocument().addDocumentListener(this);
        this.jtfPassword.getDocument().addDocumentListener(this);
        this.jtfPassword2.getDocument().addDocumentListener(this);

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        this.jLabel1 = new JLabel();
        this.jLabel3 = new JLabel();
        this.jLabel4 = new JLabel();
        this.jtfEndpoint = new JTextField();
        this.jtfAccessKeyID = new JTextField();
        this.jtfSecretAccessKey = new JTextField();
        this.jLabel7 = new JLabel();
        this.jtfPassword = new JPasswordField();
        this.jLabel8 = new JLabel();
        this.jtfPassword2 = new JPasswordField();

        this.setPreferredSize(new Dimension(400, 270));

        Mnemonics.setLocalizedText(this.jLabel1, LWEI18N.getInstance().getProperty("i18n.panel.options.AWSConfiguration.endpoint", //$NON-NLS-1$
                "EndPoint:")); //$NON-NLS-1$

        Mnemonics.setLocalizedText(this.jLabel3, LWEI18N.getInstance().getProperty("i18n.panel.options.AWSConfiguration.accessKeyId", //$NON-NLS-1$
                "Access Key ID:")); //$NON-NLS-1$

        Mnemonics.setLocalizedText(this.jLabel4, LWEI18N.getInstance().getProperty("i18n.panel.options.AWSConfiguration.secretAccessKey", //$NON-NLS-1$
                "Secret Access Key:")); //$NON-NLS-1$
        this.jLabel4.setToolTipText(NbBundle.getMessage(AWSConfigurationComponent.class, "AWSConfigurationComponent.jLabel4.toolTipText")); // NOI18N

        this.jtfEndpoint.setText(NbBundle.getMessage(AWSConfigurationComponent.class, "AWSConfigurationComponent.jtfEndpoint.text")); // NOI18N

        this.jtfAccessKeyID.setText(NbBundle.getMessage(AWSConfigurationComponent.class, "AWSConfigurationComponent.jtfAccessKeyID.text")); // NOI18N

        this.jtfSecretAccessKey.setText(NbBundle.getMessage(AWSConfigurationComponent.class,
                "AWSConfigurationComponent.jtfSecretAccessKey.text")); // NOI18N

        Mnemonics.setLocalizedText(this.jLabel7, LWEI18N.getInstance().getProperty("i18n.cloud.deployment.password", //$NON-NLS-1$
                "Web User Password:")); //$NON-NLS-1$

        this.jtfPassword.setText(NbBundle.getMessage(AWSConfigurationComponent.class, "AWSConfigurationComponent.jtfPassword.text")); // NOI18N

        Mnemonics.setLocalizedText(this.jLabel8, LWEI18N.getInstance().getProperty("i18n.cloud.deployment.confirmpassword", //$NON-NLS-1$
                "Confirm Password:")); //$NON-NLS-1$

        this.jtfPassword2.setText(NbBundle.getMessage(AWSConfigurationComponent.class, "AWSConfigurationComponent.jtfPassword2.text")); // NOI18N

        final GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Label column, a fixed 28-pixel gap, then a field column that stretches, with the key ID
        // field preferring 357 pixels; 43-pixel margins on both sides.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout
                .createSequentialGroup()
                .addGap(43, 43, 43)
                .addGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(this.jLabel4)
                        .addComponent(this.jLabel3)
                        .addComponent(this.jLabel1)
                        .addComponent(this.jLabel7)
                        .addComponent(this.jLabel8))
                .addGap(28, 28, 28)
                .addGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(this.jtfPassword2)
                        .addComponent(this.jtfAccessKeyID, GroupLayout.DEFAULT_SIZE, 357, Short.MAX_VALUE)
                        .addComponent(this.jtfSecretAccessKey)
                        .addComponent(this.jtfEndpoint)
                        .addComponent(this.jtfPassword))
                .addGap(43, 43, 43)));
        // Rows run endpoint, key ID, secret, password and confirmation from top to bottom; the two
        // password labels are held at 18 pixels high.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout
                .createSequentialGroup()
                .addGap(17, 17, 17)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jLabel1).addComponent(this.jtfEndpoint, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jLabel3).addComponent(this.jtfAccessKeyID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jLabel4).addComponent(this.jtfSecretAccessKey, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jtfPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.jLabel7, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jtfPassword2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.jLabel8, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(151, Short.MAX_VALUE)));
    }

    /**
     * Returns the localized panel title from LWEI18N, passing "AWS Configuration" as the default
     * text.
     */
    public String getTitle() {
        return LWEI18N.getInstance().getProperty("i18n.panel.options.AWSConfiguration.title", "AWS Configuration");
    }

    /**
     * Empty: nothing is restored from saved settings or the descriptor, so the fields keep their
     * bundle text.
     */
    @Override
    public void read(WizardDescriptor wizardDescriptor) {
    }

    @Override
    public void store(WizardDescriptor wdp) {
        // Keys are trimmed, so spaces around them never reach the descriptor; the endpoint is
        // stored without trimming.
        wdp.putProperty(AWSConst.ACCESS_KEY_ID, this.jtfAccessKeyID.getText().trim());
        wdp.putProperty(AWSConst.SECRET_ACCESS_KEY, this.jtfSecretAccessKey.getText().trim());
        wdp.putProperty(AWSConst.AWS_CLIENT_ENDPOINT, this.jtfEndpoint.getText());
        // Only the first password field is stored, as the lowercase 64-character hex SHA-256
        // digest of its UTF-8 bytes; the plain text and the confirmation are not put on the
        // descriptor, and the two are compared only in valid.
        String sha256hex = DigestUtils.sha256Hex(new String(jtfPassword.getPassword()));
        wdp.putProperty(AWSConst.USER_PASSWORD, sha256hex);
    }

    /**
     * The first failing check writes its message and returns false, so order decides which message
     * shows; e.g. an empty endpoint hides an empty key ID. Passwords are not trimmed, so spaces
     * count toward length and must match exactly.
     */
    @Override
    public boolean valid(WizardDescriptor wdp) {
        if ((this.jtfEndpoint.getText() == null) || this.jtfEndpoint.getText().trim().isEmpty()) {
            wdp.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE,
                LWEI18N.getInstance().getProperty("i18n.cloud.validator.endpoint", "Endpoint cannot be empty."));
            return false;
        }

        if ((this.jtfAccessKeyID.getText() == null) || this.jtfAccessKeyID.getText().trim().isEmpty()) {
            wdp.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE,
                LWEI18N.getInstance().getProperty("i18n.cloud.validator.accessKeyID", "Access Key ID cannot be empty."));
            return false;
        }

        if ((this.jtfSecretAccessKey.getText() == null) || this.jtfSecretAccessKey.getText().trim().isEmpty()) {
            wdp.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE,
                LWEI18N.getInstance().getProperty("i18n.cloud.validator.secretAccessKey", "Secret Access Key cannot be empty."));
            return false;
        }
        
        // getPassword returns a char array; wrapping it in a String lets validPassword use
        // isEmpty, length and equals.
        String password = new String(this.jtfPassword.getPassword());
        String confirmPassword = new String(this.jtfPassword2.getPassword());
        return validPassword(password, confirmPassword, wdp);
    }

    /**
     * The password checks, shared with InputDefaultPasswordComponent: presence, length,
     * confirmation presence, match.
     */
    static boolean validPassword(String password, String confirmPassword, WizardDescriptor wdp) {
        if (password.isEmpty()) {
            wdp.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE,
                LWEI18N.getInstance().getProperty("i18n.cloud.deployment.validator.password", "User password cannot be empty."));
            return false;
        }
        // Accepts 4 to 40 characters inclusive: "abc" (3) fails, "abcd" (4) and a 40-character
        // password pass, 41 fails. An empty password never gets here because the check above
        // returns first.
        if (password.length() > 40 || password.length() < 4) {
                wdp.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE,
                    LWEI18N.getInstance().getProperty("i18n.cloud.deployment.validator.passwordlength", "User password must be more than 4 characters and less than 40 characters."));
                return false;
        }
        // A filled password with a blank confirmation gets this message, not the mismatch one,
        // because this check runs first.
        if (confirmPassword.isEmpty()) {
            wdp.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE,
                LWEI18N.getInstance().getProperty("i18n.cloud.deployment.validator.comfirmpassword", "Confirm password cannot be empty."));
            return false;
        }
        // Exact, case-sensitive comparison: "Secret1" against "secret1" fails.
        if (!password.equals(confirmPassword)) {
            wdp.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE,
                LWEI18N.getInstance().getProperty("i18n.cloud.deployment.validator.passwordmatch", "Passwords must match."));
            return false;
        }

        // Clears any earlier message; since valid returns this method's result last, a fully valid
        // form always ends with an empty error message.
        wdp.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, "");
        return true;
    }

    /**
     * Returns true, unlike AWSAccountPreferenceComponent.isFinish, which returns false.
     */
    @Override
    public boolean isFinish() {
        return true;
    }

    /**
     * Each document callback forwards to fireChangeEvent, whichever of the five fields changed.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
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
