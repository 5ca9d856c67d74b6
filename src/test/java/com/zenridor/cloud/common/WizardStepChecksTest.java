/*
 * Checks the validation of the AWS wizard steps through the NetBeans WizardDescriptor API. Fields
 * are typed into by component name with AwsTestSupport.setText, and the wizard's error is read
 * back with errorMessage(wiz). One test drives a lone configuration step row by row. One walks the
 * deploy action's panels, expecting blank names to be refused and only the last panel to finish.
 * One checks that completing the account step writes lwe.properties in the user directory.
 */
package com.zenridor.cloud.common;

import com.zenridor.cloud.aws.DeployToAWSAction;
import com.zenridor.cloud.aws.ui.AWSConfigurationDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.openide.WizardDescriptor;
import org.openide.modules.Places;

import static com.zenridor.cloud.common.AwsTestSupport.errorMessage;
import static com.zenridor.cloud.common.AwsTestSupport.setText;
import static org.junit.Assert.*;

public class WizardStepChecksTest {

    @Test
    public void saveAsStepReportsTheFirstFailingCheckInOrder() throws Exception {
        AWSConfigurationDialog step = new AWSConfigurationDialog();
        WizardDescriptor wiz = new WizardDescriptor(new WizardDescriptor.ArrayIterator<WizardDescriptor>(
                Collections.<WizardDescriptor.Panel<WizardDescriptor>>singletonList(step)));
        // Settings are read from the wizard before any typing, the order a wizard uses, and the
        // error assertions below read the message back from wiz.
        step.readSettings(wiz);

        // Each row is a field, the text typed into it and the expected message. Rows build on each
        // other: earlier fields keep their text, so each row clears the check reported just before
        // and exposes the next one, ending with an empty message once the confirmation matches.
        String[][] typed = {
            {"jtfEndpoint", "", "Endpoint cannot be empty."},
            {"jtfEndpoint", "a1-ats.iot.us-east-1.amazonaws.com", "Access Key ID cannot be empty."},
            {"jtfAccessKeyID", "AKID", "Secret Access Key cannot be empty."},
            {"jtfSecretAccessKey", "secret", "User password cannot be empty."},
            {"jtfPassword", "abc", "User password must be more than 4 characters and less than 40 characters."},
            {"jtfPassword", "abcd", "Confirm password cannot be empty."},
            {"jtfPassword2", "abce", "Passwords must match."},
            {"jtfPassword2", "abcd", ""}};
        for (String[] entry : typed) {
            setText(step.getComponent(), entry[0], entry[1]);
            // An empty expected message means the step must be valid; the message doubles as the
            // assertion text, so a failure names its row.
            assertEquals(entry[2], entry[2].isEmpty(), step.isValid());
            assertEquals(entry[2], errorMessage(wiz));
        }
        assertTrue(step.isFinishPanel());
    }

    @Test
    public void deployStepsRequireTheirNamesAndOnlyThePasswordStepFinishes() throws Exception {
        AwsTestSupport.startStandIn();
        AwsTestSupport.recordDialogs();
        List<WizardDescriptor.Panel<WizardDescriptor>> panels = ((AbstractDeployToCloudAction) new DeployToAWSAction()).getWizardPanels();
        WizardDescriptor wiz = new WizardDescriptor(new WizardDescriptor.ArrayIterator<WizardDescriptor>(panels));

        panels.get(0).readSettings(wiz);
        // The key is cleared explicitly because the step may start filled in, since the third test
        // expects the key to be kept for the next run.
        setText(panels.get(0).getComponent(), "jtfAccessKeyID", "");
        assertFalse(panels.get(0).isValid());
        assertEquals("Access Key ID cannot be empty.", errorMessage(wiz));
        setText(panels.get(0).getComponent(), "jtfAccessKeyID", "AKIDSTEPS");
        setText(panels.get(0).getComponent(), "jtfSecretAccessKey", "secret");
        assertTrue(panels.get(0).isValid());
        // storeSettings writes this step's values into wiz before the next panels read from it.
        panels.get(0).storeSettings(wiz);

        panels.get(1).readSettings(wiz);
        // A single space must count as an empty application name.
        setText(panels.get(1).getComponent(), "jcbApplication", " ");
        assertFalse(panels.get(1).isValid());
        assertEquals("Application name cannot be empty.", errorMessage(wiz));

        panels.get(2).readSettings(wiz);
        assertFalse(panels.get(2).isValid());
        assertEquals("Environment name cannot be empty.", errorMessage(wiz));

        for (int i = 0; i < panels.size(); i++) {
            assertEquals(i == panels.size() - 1, ((WizardDescriptor.FinishablePanel<WizardDescriptor>) panels.get(i)).isFinishPanel());
        }
    }

    @Test
    public void accountStepKeepsTheKeyAndRegionsForTheNextRun() throws Exception {
        AwsTestSupport.startStandIn();
        List<WizardDescriptor.Panel<WizardDescriptor>> panels = ((AbstractDeployToCloudAction) new DeployToAWSAction()).getWizardPanels();
        WizardDescriptor wiz = new WizardDescriptor(new WizardDescriptor.ArrayIterator<WizardDescriptor>(panels));
        AwsTestSupport.completeStep(panels.get(0), wiz, "jtfAccessKeyID", "AKIDKEPT", "jtfSecretAccessKey", "secret");

        Properties kept = new Properties();
        try (InputStream in = new FileInputStream(new File(Places.getUserDirectory(), "lwe.properties"))) {
            kept.load(in);
        }
        assertEquals("AKIDKEPT", kept.getProperty("awsAccessKeyId"));
        // Regions are compared with whatever the wizard holds rather than fixed names, so the test
        // does not depend on which region is chosen by default.
        assertEquals(wiz.getProperty("awsRegion"), kept.getProperty("awsRegion"));
        assertEquals(wiz.getProperty("awsIOTRegion"), kept.getProperty("awsIOTRegion"));
    }
}
