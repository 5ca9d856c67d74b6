/*
 * Tests the AWS save-as and deploy jobs through the actions that createContextAwareInstance builds
 * for a project in a Lookup, as the project node does. Each test builds a WizardDescriptor over
 * the action's own panels and fills the steps with completeStep. Save-as writes into a temporary
 * folder and its files are checked. The deploy tests talk to the process from startStandIn, which
 * all tests share, so its applications and environments carry over from test to test. They judge
 * the outcome by the dialogs that RecordingDialogDisplayer records.
 */
package com.zenridor.cloud.common;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalkClientBuilder;
import com.amazonaws.services.elasticbeanstalk.model.CreateApplicationRequest;
import com.amazonaws.services.elasticbeanstalk.model.CreateApplicationVersionRequest;
import com.amazonaws.services.elasticbeanstalk.model.CreateEnvironmentRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEventsRequest;
import com.amazonaws.services.elasticbeanstalk.model.S3Location;
import com.zenridor.cloud.aws.DeployToAWSAction;
import com.zenridor.cloud.aws.SaveAsAWSWebAppAction;
import com.zenridor.cloud.common.AwsTestSupport.RecordingDialogDisplayer;
import com.zenridor.core.project.UDWProject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.jar.Manifest;
import java.util.zip.ZipFile;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.progress.ProgressHandle;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.util.lookup.Lookups;

import static com.zenridor.cloud.common.AwsTestSupport.completeStep;
import static org.junit.Assert.*;

/**
 * The two AWS jobs through the actions as the project node creates them for its project.
 */
public class CloudWebAppActionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void saveAsWritesTheWebAppWithTheTypedConfiguration() throws Exception {
        UDWProject project = AwsTestSupport.openProject(tmp.getRoot());
        // The cast gives access to getWizardPanels, getConfiguration and exportCloudWebApp.
        AbstractSaveAsCloudWebAppAction action = (AbstractSaveAsCloudWebAppAction) new SaveAsAWSWebAppAction().createContextAwareInstance(Lookups.singleton(project));
        assertTrue(action.isEnabled());

        List<WizardDescriptor.Panel<WizardDescriptor>> panels = action.getWizardPanels();
        WizardDescriptor wiz = new WizardDescriptor(new WizardDescriptor.ArrayIterator<WizardDescriptor>(panels));
        // The access key is typed with surrounding spaces, and the assertion further down expects
        // them trimmed. The password is typed twice, as the step asks for a match.
        completeStep(panels.get(0), wiz, "jtfEndpoint", "a1b2-ats.iot.us-east-1.amazonaws.com", "jtfAccessKeyID", " AKIDSAVE ",
                "jtfSecretAccessKey", "secret", "jtfPassword", "pass1234", "jtfPassword2", "pass1234");
        File folder = tmp.newFolder("webapp");
        // Exports straight from the wizard's configuration, skipping the folder chooser.
        action.exportCloudWebApp(folder, action.getConfiguration(wiz));

        Properties cloud = load(new File(folder, "WEB-INF/" + AbstractSaveAsCloudWebAppAction.CLOUD_PROPERTIES));
        assertEquals("aws", cloud.getProperty("cloud"));
        assertEquals("AKIDSAVE", cloud.getProperty("awsAccessKeyId"));
        assertEquals("secret", cloud.getProperty("awsSecretAccessKey"));
        assertEquals("a1b2-ats.iot.us-east-1.amazonaws.com", cloud.getProperty("clientEndpoint"));
        assertEquals("mylogoClient", cloud.getProperty("clientId"));
        // The stored password is the SHA-256 hex of the typed one, never the plain text.
        assertEquals(DigestUtils.sha256Hex("pass1234"), cloud.getProperty("userPassword"));
        // The project's own files go under WEB-INF, with the manifest in META-INF beside it.
        assertEquals("<html>main</html>", FileUtils.readFileToString(new File(folder, "WEB-INF/main.html"), StandardCharsets.UTF_8));
        assertTrue(new File(folder, "WEB-INF/" + UDWProject.PROJECT_FILE).isFile());
        try (InputStream in = new FileInputStream(new File(folder, "META-INF/MANIFEST.MF"))) {
            assertEquals("1.0", new Manifest(in).getMainAttributes().getValue("Manifest-Version"));
        }
    }

    @Test
    public void deployReachesReadyWithTheBundleStored() throws Exception {
        File standIn = AwsTestSupport.startStandIn();
        RecordingDialogDisplayer dialogs = AwsTestSupport.recordDialogs();
        AbstractDeployToCloudAction action = deployAction();
        // The region differs from the IoT region so the checks can tell them apart. The URL must
        // name eu-west-1, and the client endpoint must name us-east-1.
        WizardDescriptor wiz = deployWizard(action, "eu-west-1", "us-east-1", "ready-app", "ready-env");

        // deploy runs on this thread and reports only through dialogs, so the recorded messages
        // are the result.
        action.deploy(wiz, ProgressHandle.createHandle("deploy"));

        // Exactly one message: the final success note, with no error.
        assertEquals(1, dialogs.messages.size());
        NotifyDescriptor done = dialogs.messages.get(0);
        assertEquals(NotifyDescriptor.INFORMATION_MESSAGE, done.getMessageType());
        assertTrue(String.valueOf(done.getMessage()), done.getMessage().toString().endsWith("http://ready-env.eu-west-1.elasticbeanstalk.com"));
        Collection<File> bundles = FileUtils.listFiles(new File(standIn, "s3"), new String[]{"zip"}, true);
        File bundle = null;
        // Other tests also leave bundles under s3, so the bundle is found by its parent folder,
        // named after the application. The last match wins.
        for (File file : bundles) {
            if (file.getParentFile().getName().equals("ready-app")) {
                bundle = file;
            }
        }
        try (ZipFile zip = new ZipFile(bundle)) {
            Properties cloud = new Properties();
            cloud.load(zip.getInputStream(zip.getEntry("WEB-INF/cloud.properties")));
            assertEquals("AWS", cloud.getProperty("cloud"));
            assertEquals(DigestUtils.sha256Hex("webpass1"), cloud.getProperty("userPassword"));
            assertTrue(cloud.getProperty("clientEndpoint").endsWith("-ats.iot.us-east-1.amazonaws.com"));
            assertNotNull(zip.getEntry("WEB-INF/main.html"));
            assertNotNull(zip.getEntry("META-INF/MANIFEST.MF"));
        }
    }

    @Test
    public void refusedEnvironmentNameEndsInTheErrorDialog() throws Exception {
        AwsTestSupport.startStandIn();
        RecordingDialogDisplayer dialogs = AwsTestSupport.recordDialogs();
        AbstractDeployToCloudAction action = deployAction();

        // The environment name -refused- is one the process rejects, and deploy must turn that
        // into an error dialog, not an exception.
        action.deploy(deployWizard(action, "us-east-1", "us-east-1", "refused-app", "-refused-"), ProgressHandle.createHandle("deploy"));

        assertEquals(1, dialogs.messages.size());
        assertEquals(NotifyDescriptor.ERROR_MESSAGE, dialogs.messages.get(0).getMessageType());
        assertTrue(dialogs.messages.get(0).getMessage().toString().contains("InvalidParameterValue"));
    }

    @Test
    public void errorEventStopsTheDeploy() throws Exception {
        AwsTestSupport.startStandIn();
        AwsTestSupport.recordDialogs();
        AbstractDeployToCloudAction action = deployAction();
        WizardDescriptor wiz = deployWizard(action, "us-east-1", "us-east-1", "error-app", "error-env");
        // A staged folder that has META-INF but no WEB-INF.
        File withoutWebInf = tmp.newFolder("staged");
        new File(withoutWebInf, "META-INF").mkdirs();

        try {
            // doDeploy gets the staged path directly, skipping the export step, and must throw
            // instead of returning.
            action.doDeploy(withoutWebInf.getPath(), wiz, ProgressHandle.createHandle("deploy"));
            fail("deployed a web app without WEB-INF");
        } catch (AmazonClientException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().startsWith("Failed to deploy application"));
        }
    }

    @Test
    public void errorEventOfAnotherEnvironmentLeavesTheDeployRunning() throws Exception {
        AwsTestSupport.startStandIn();
        RecordingDialogDisplayer dialogs = AwsTestSupport.recordDialogs();
        AbstractDeployToCloudAction action = deployAction();
        WizardDescriptor wiz = deployWizard(action, "us-east-1", "us-east-1", "running-app", "running-env");
        // A separate client with its own key acts on the same process as the deploy.
        AWSElasticBeanstalk beanstalk = AWSElasticBeanstalkClientBuilder.standard().withRegion("us-east-1")
                .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials("AKIDOTHER", "secret"))).build();
        for (int round = 0; round < 3; round++) {
            // the environments of earlier tests end their launch now, not during this deploy
            beanstalk.describeEnvironments();
        }
        // The deploy runs on another thread so this test can break an unrelated environment while
        // the deploy waits on its own.
        Thread deploying = new Thread(() -> action.deploy(wiz, ProgressHandle.createHandle("deploy")));
        deploying.start();
        // Polls every 50 ms until running-env has events, meaning its launch has begun, or until
        // the deploy has already ended.
        while (deploying.isAlive() && beanstalk.describeEvents(new DescribeEventsRequest().withEnvironmentName("running-env")).getEvents().isEmpty()) {
            Thread.sleep(50);
        }
        // While running-env launches, an environment of another application fails: its bundle is missing.
        beanstalk.createApplication(new CreateApplicationRequest("other-app"));
        beanstalk.createApplicationVersion(new CreateApplicationVersionRequest("other-app", "v1").withSourceBundle(new S3Location("none", "missing.zip")));
        beanstalk.createEnvironment(new CreateEnvironmentRequest("other-app", "other-env").withVersionLabel("v1"));
        // Waits for the deploy to finish after the other environment has failed.
        deploying.join();

        assertEquals(1, dialogs.messages.size());
        // A single information message shows that the other environment's failure did not end this
        // deploy. The message text is the assertion message in case it did.
        assertEquals(String.valueOf(dialogs.messages.get(0).getMessage()), NotifyDescriptor.INFORMATION_MESSAGE, dialogs.messages.get(0).getMessageType());
    }

    private AbstractDeployToCloudAction deployAction() throws Exception {
        // Each call opens a new demo project in a fresh temporary folder, so tests do not share
        // project files.
        UDWProject project = AwsTestSupport.openProject(tmp.newFolder());
        return (AbstractDeployToCloudAction) new DeployToAWSAction().createContextAwareInstance(Lookups.singleton(project));
    }

    /**
     * Fills the four deploy steps in wizard order: credentials and regions, application,
     * environment, then the web app password. Each step is checked before the next one is read.
     */
    private static WizardDescriptor deployWizard(AbstractDeployToCloudAction action, String region, String iotRegion,
            String applicationName, String environmentName) throws Exception {
        List<WizardDescriptor.Panel<WizardDescriptor>> panels = action.getWizardPanels();
        WizardDescriptor wiz = new WizardDescriptor(new WizardDescriptor.ArrayIterator<WizardDescriptor>(panels));
        completeStep(panels.get(0), wiz, "jcbRegion", region, "jcbIotRegion", iotRegion, "jtfAccessKeyID", "AKIDDEPLOY", "jtfSecretAccessKey", "secret");
        completeStep(panels.get(1), wiz, "jcbApplication", applicationName);
        completeStep(panels.get(2), wiz, "jtfEnvironmentName", environmentName, "jtfEnvironmentDescription", "Test environment");
        completeStep(panels.get(3), wiz, "jtfPassword", "webpass1", "jtfPassword2", "webpass1");
        return wiz;
    }

    private static Properties load(File file) throws Exception {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }
}
