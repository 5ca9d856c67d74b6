/*
 * Swing wizard panel that collects an AWS access key ID, a secret access key, an Elastic Beanstalk
 * (WebApp) region and an IoT region. Through its IWizardDescriptorComponent methods, read fills
 * both region lists and restores the saved key ID and regions from LWEProperties, valid checks the
 * two key fields, and store persists the regions and key ID, builds an Elastic Beanstalk client
 * and puts it and the raw values on the WizardDescriptor. Every edit in either key field and every
 * action on the WebApp region box calls the dialog's fireChangeEvent, so validity is rechecked as
 * the user works.
 */
package com.zenridor.cloud.aws.ui;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.RegionUtils;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalkClientBuilder;
import com.amazonaws.util.StringUtils;
import com.zenridor.cloud.aws.AWSConst;
import com.zenridor.cloud.common.IWizardDescriptorComponent;
import com.zenridor.cloud.common.IWizardDescriptorDialog;
import com.zenridor.common.LWEI18N;
import com.zenridor.common.LWEProperties;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.WizardDescriptor;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

public class AWSAccountPreferenceComponent extends JPanel implements IWizardDescriptorComponent, DocumentListener {

    private static final String TRACKING_PARAMS = "utm_source=eclipse&utm_medium=ide&utm_campaign=awstoolkitforeclipse";

    private static final String SIGN_UP_URL = "http://aws.amazon.com/register?" + TRACKING_PARAMS;
    private static final String SECURITY_CREDENTIALS_URL = "https://console.aws.amazon.com/iam/home?#security_credential?"
            + TRACKING_PARAMS;

    /**
     * Callback target: document changes in both key fields and actions on the WebApp region box
     * all call its fireChangeEvent.
     */
    private final IWizardDescriptorDialog dialog;

    /**
     * Region preselected in both boxes when none has been saved; if the service list lacks it,
     * bindRegions leaves the first listed region selected.
     */
    private static final String DEFAULT_REGION = "us-east-1";

    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JComboBox jcbIotRegion;
    private JComboBox jcbRegion;
    private JTextField jtfAccessKeyID;
    private JTextField jtfSecretAccessKey;

    /**
     * Creates new form AWSAccountPreferenceComponent
     */
    public AWSAccountPreferenceComponent(IWizardDescriptorDialog dialog) {
        this.dialog = dialog;

        initComponents();

        // Listening on the documents rather than the fields catches typing, pasting and
        // programmatic setText alike, including the one in read.
        this.jtfAccessKeyID.getDocument().addDocumentListener(this);
        this.jtfSecretAccessKey.getDocument().addDocumentListener(this);

        // setSelectedItem notifies action listeners, so the selections made in bindRegions during
        // read also fire change events.
        this.jcbRegion.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.fireChangeEvent();
            }
        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        this.jLabel3 = new JLabel();
        this.jtfAccessKeyID = new JTextField();
        this.jtfSecretAccessKey = new JTextField();
        this.jLabel4 = new JLabel();
        this.jcbRegion = new JComboBox<String>();
        this.jLabel2 = new JLabel();
        this.jcbIotRegion = new JComboBox<String>();
        this.jLabel5 = new JLabel();

        this.setPreferredSize(new Dimension(656, 433));

        Mnemonics.setLocalizedText(this.jLabel3, LWEI18N.getInstance().getProperty("i18n.panel.options.AWSConfiguration.accessKeyId", //$NON-NLS-1$
                "Access Key ID:")); //$NON-NLS-1$

        // Starting text comes from the NetBeans resource bundle; read later overwrites the key ID
        // but leaves the secret field with this bundle text.
        this.jtfAccessKeyID.setText(NbBundle.getMessage(AWSAccountPreferenceComponent.class, "AWSAccountPreferenceComponent.jtfAccessKeyID.text")); // NOI18N

        this.jtfSecretAccessKey.setText(NbBundle.getMessage(AWSAccountPreferenceComponent.class,
                "AWSAccountPreferenceComponent.jtfSecretAccessKey.text")); // NOI18N

        Mnemonics.setLocalizedText(this.jLabel4, LWEI18N.getInstance().getProperty("i18n.panel.options.AWSConfiguration.secretAccessKey", //$NON-NLS-1$
                "Secret Access Key:")); //$NON-NLS-1$
        this.jLabel4.setToolTipText(NbBundle.getMessage(AWSAccountPreferenceComponent.class, "AWSAccountPreferenceComponent.jLabel4.toolTipText")); // NOI18N

        Mnemonics.setLocalizedText(this.jLabel2, LWEI18N.getInstance().getProperty("i18n.cloud.deployment.title.region", //$NON-NLS-1$
                "WebApp Region:")); //$NON-NLS-1$

        Mnemonics.setLocalizedText(this.jLabel5, LWEI18N.getInstance().getProperty("i18n.cloud.deployment.title.iotregion", //$NON-NLS-1$
                "IoT Region:")); //$NON-NLS-1$

        final GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Two columns: labels share one stretchable width, then a gap of at least 18 pixels, then
        // the inputs, with the WebApp region box preferring 489 pixels.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout
                .createSequentialGroup()
                .addGap(43, 43, 43)
                .addGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(this.jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(this.jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(this.jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(this.jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(18, 18, Short.MAX_VALUE)
                .addGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(this.jcbIotRegion, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(this.jcbRegion, GroupLayout.Alignment.LEADING, 0, 489, Short.MAX_VALUE)
                        .addComponent(this.jtfAccessKeyID, GroupLayout.Alignment.LEADING).addComponent(this.jtfSecretAccessKey))
                .addGap(29, 29, 29)));
        // Rows run WebApp region, IoT region, key ID and secret from top to bottom; the secret row
        // aligns leading instead of on the baseline.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout
                .createSequentialGroup()
                .addGap(17, 17, 17)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jLabel2).addComponent(this.jcbRegion, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jLabel5).addComponent(this.jcbIotRegion, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jLabel3).addComponent(this.jtfAccessKeyID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(this.jLabel4)
                        .addComponent(this.jtfSecretAccessKey, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)).addContainerGap(211, Short.MAX_VALUE)));
    }

    /**
     * Once the panel has a displayable parent, focus goes to the key ID field if it is null or
     * empty, otherwise to the secret field, since read restores only the key ID.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        if (StringUtils.isNullOrEmpty(this.jtfAccessKeyID.getText())) {
            this.jtfAccessKeyID.requestFocus();
        }
        else {
            this.jtfSecretAccessKey.requestFocus();
        }
    }

    /**
     * Rebuilds both region lists before restoring the saved key ID; an absent property yields an
     * empty field. The secret is not restored here.
     */
    @Override
    public void read(final WizardDescriptor wdp) {
        bindRegions();
        this.jtfAccessKeyID.setText(LWEProperties.getInstance().getProperty(AWSConst.ACCESS_KEY_ID, ""));
    }

    @Override
    public void store(final WizardDescriptor wdp) {
        // Regions are written to LWEProperties first, so bindRegions preselects them the next time
        // read runs.
        LWEProperties.getInstance().setProperty(AWSConst.REGION, this.jcbRegion.getSelectedItem().toString());
        LWEProperties.getInstance().setProperty(AWSConst.IOT_REGION, this.jcbIotRegion.getSelectedItem().toString());
        
        // The client uses the untrimmed field text and the selected WebApp region name, such as
        // us-east-1, and is put on the descriptor under ELASTIC_BEANSTALK_CLIENT.
        AWSCredentials credentials = new BasicAWSCredentials(this.jtfAccessKeyID.getText(), this.jtfSecretAccessKey.getText());
        AWSElasticBeanstalk elasticBeanstalkClient = AWSElasticBeanstalkClientBuilder.standard()
      		  .withCredentials(new AWSStaticCredentialsProvider(credentials))
    		 .withRegion(jcbRegion.getSelectedItem().toString())
    		  .build();
        wdp.putProperty(AWSConst.ELASTIC_BEANSTALK_CLIENT, elasticBeanstalkClient);
        
        wdp.putProperty(AWSConst.ACCESS_KEY_ID, this.jtfAccessKeyID.getText());
        wdp.putProperty(AWSConst.SECRET_ACCESS_KEY, this.jtfSecretAccessKey.getText());
        wdp.putProperty(AWSConst.REGION, this.jcbRegion.getSelectedItem().toString());
        wdp.putProperty(AWSConst.IOT_REGION, this.jcbIotRegion.getSelectedItem().toString());
        
        // Only the key ID goes to LWEProperties; the secret lives on the descriptor alone, which
        // is why read cannot refill it.
        LWEProperties.getInstance().setProperty(AWSConst.ACCESS_KEY_ID, this.jtfAccessKeyID.getText());
    }

    /**
     * Checks the key ID before the secret and stops at the first failure, so only one message
     * shows at a time. Because of trim, whitespace-only text counts as empty, e.g. "  " fails. On
     * success the error message is set to an empty string.
     */
    @Override
    public boolean valid(WizardDescriptor wdp) {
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

        wdp.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, "");
        return true;
    }

    /**
     * Each document callback forwards to fireChangeEvent, so insertions, removals and attribute
     * changes all trigger a recheck.
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
        this.dialog.fireChangeEvent();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        this.dialog.fireChangeEvent();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        this.dialog.fireChangeEvent();
    }

    /**
     * Returns false, unlike AWSConfigurationComponent.isFinish, which returns true.
     */
    @Override
    public boolean isFinish() {
        return false;
    }

    /**
     * Fills each box with the names of the regions RegionUtils lists for a service
     * ("elasticbeanstalk", then "iot"), then selects the saved name or DEFAULT_REGION. The boxes
     * are not editable, so a name missing from the list leaves the current selection, which after
     * addItem into an empty box is the first region added; e.g. a saved region the service no
     * longer lists falls back to the first entry.
     */
    private void bindRegions() {
        // Clearing first keeps repeated read calls from duplicating entries.
        this.jcbRegion.removeAllItems();
        for (Region region : RegionUtils.getRegionsForService("elasticbeanstalk")) {
                this.jcbRegion.addItem(region.getName());
        }
        String lastRegion = LWEProperties.getInstance().getProperty(AWSConst.REGION);
        if (StringUtils.isNullOrEmpty(lastRegion)) {
            this.jcbRegion.setSelectedItem(DEFAULT_REGION);
        } else {
            this.jcbRegion.setSelectedItem(lastRegion);
        }
        
        // The IoT list is rebuilt the same way from its own service and saved property,
        // independently of the WebApp choice.
        this.jcbIotRegion.removeAllItems();
        for (Region region : RegionUtils.getRegionsForService("iot")) {
                this.jcbIotRegion.addItem(region.getName());
        }
        String lastIotRegion = LWEProperties.getInstance().getProperty(AWSConst.IOT_REGION);
        if (StringUtils.isNullOrEmpty(lastIotRegion)) {
            this.jcbIotRegion.setSelectedItem(DEFAULT_REGION);
        } else {
            this.jcbIotRegion.setSelectedItem(lastIotRegion);
        }
    }
}
