/*
 * Deploys a packed web project to Elastic Beanstalk as a project action driven by a four-step
 * wizard, and builds the cloud configuration that goes with it. getConfiguration queries the IoT
 * data endpoint for the chosen IoT region and gathers it with the credentials and password into
 * Properties. doDeploy stages the WEB-INF and META-INF folders in a temporary directory, packs and
 * publishes them, then polls the environment until it is Ready. Polling, event checking and the
 * final lookup all go through getEnvironmentDescriptionByName, and the Beanstalk and S3 clients
 * created in doDeploy are shut down in its finally block whatever the outcome.
 */
package com.zenridor.cloud.aws;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalkClientBuilder;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEventsRequest;
import com.amazonaws.services.elasticbeanstalk.model.EnvironmentDescription;
import com.amazonaws.services.elasticbeanstalk.model.EnvironmentStatus;
import com.amazonaws.services.elasticbeanstalk.model.EventDescription;
import com.amazonaws.services.iot.AWSIot;
import com.amazonaws.services.iot.AWSIotClientBuilder;
import com.amazonaws.services.iot.model.AWSIotException;
import com.amazonaws.services.iot.model.DescribeEndpointRequest;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.zenridor.cloud.aws.ui.AWSAccountPreferenceDialog;
import com.zenridor.cloud.aws.ui.CreateAndDeployWebAppDialog;
import com.zenridor.cloud.aws.ui.InputDefaultPasswordDialog;
import com.zenridor.cloud.aws.ui.SelectWebAppDialog;
import com.zenridor.cloud.common.AbstractDeployToCloudAction;
import com.zenridor.common.LWEI18N;
import com.zenridor.common.LWEImageUtils;
import com.zenridor.core.project.UDWProjectLogicalView;
import com.zenridor.libs.UdwUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.Icon;

import org.joda.time.DateTime;
import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;

/**
 * Registered among the project actions at position 200; lazy = false makes the platform create an
 * instance eagerly instead of working from the annotation's display name alone.
 */
@ActionID(category = "Project", id = "com.zenridor.cloud.aws.DeployToAWSAction")
@ActionRegistration(displayName = "#CTL_DeployToAWSAction", lazy = false)
@ActionReference(path = UDWProjectLogicalView.PROJECT_ACTIONS_PATH, position = 200)
public class DeployToAWSAction extends AbstractDeployToCloudAction {

    /**
     * Base name handed, with the png extension, to LWEImageUtils.getCompanyScaleIcon in getIcon.
     */
    private final String iconName = "deploy2AWS";

    /**
     * Passes a null Lookup; createContextAwareInstance makes instances bound to a real context.
     */
    public DeployToAWSAction() {
        this(null);
    }

    public DeployToAWSAction(Lookup context) {
        super(context);
    }

    @Override
    public Action createContextAwareInstance(Lookup actionContext) {
        return new DeployToAWSAction(actionContext);
    }

    @Override
    protected String getDisplayName() {
        return LWEI18N.getInstance().getProperty("i18n.cloud.deployment.title", "Deploy to AWS");
    }

    @Override
    protected Icon getIcon() {
        return LWEImageUtils.getCompanyScaleIcon(iconName,"png");
    }

    @Override
    protected Properties getConfiguration(WizardDescriptor wiz) {
        // Each of these wizard properties must be set, since toString on a missing value throws
        // NullPointerException before any client is built.
        String accessKeyID = wiz.getProperty(AWSConst.ACCESS_KEY_ID).toString();
        String secretAccessKey = wiz.getProperty(AWSConst.SECRET_ACCESS_KEY).toString();
        String iotRegion = wiz.getProperty(AWSConst.IOT_REGION).toString();
        String userPassword = wiz.getProperty(AWSConst.USER_PASSWORD).toString();

        Properties properties = new Properties();
        properties.put(AWSConst.CLOUD_NAME, this.getCloudKeyName());

        AWSCredentials credentials = new BasicAWSCredentials(accessKeyID, secretAccessKey);
        // The IoT client uses IOT_REGION, which may differ from the REGION used for the Beanstalk
        // deploy.
        AWSIot iotClient = AWSIotClientBuilder.standard().withCredentials(new AWSStaticCredentialsProvider(credentials)).withRegion(iotRegion).build();

        try {
            // Asks for the ATS-signed IoT data endpoint and stores the returned host name under
            // AWS_CLIENT_ENDPOINT.
            properties.put(AWSConst.AWS_CLIENT_ENDPOINT, iotClient.describeEndpoint(new DescribeEndpointRequest().withEndpointType("iot:Data-ATS")).getEndpointAddress());
        } catch (AWSIotException ex) {
            // Only AWSIotException is caught here, and it leaves AWS_CLIENT_ENDPOINT absent from
            // the result; any other exception propagates after the finally block shuts the client
            // down.
            ex.printStackTrace();
        } finally {
            iotClient.shutdown();
        }

        properties.put(AWSConst.ACCESS_KEY_ID, accessKeyID);
        properties.put(AWSConst.SECRET_ACCESS_KEY, secretAccessKey);
        // The client id is the fixed CLIENT_NAME value, not anything entered in the wizard.
        properties.put(AWSConst.AWS_CLIENT_ID, AWSConst.CLIENT_NAME);
        properties.put(AWSConst.USER_PASSWORD, userPassword);

        return properties;
    }

    @Override
    protected List<WizardDescriptor.Panel<WizardDescriptor>> getWizardPanels() {
        // List order is the wizard's step order: account preferences, web app selection, create
        // and deploy, then default password.
        List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList<WizardDescriptor.Panel<WizardDescriptor>>();

        panels.add(new AWSAccountPreferenceDialog());
        panels.add(new SelectWebAppDialog());
        panels.add(new CreateAndDeployWebAppDialog());
        panels.add(new InputDefaultPasswordDialog());

        return panels;
    }

    @Override
    protected String getCloudKeyName() {
        return "AWS";
    }

    @Override
    protected void doDeploy(String filePath, WizardDescriptor wiz, ProgressHandle progressHandle) throws AmazonClientException, Exception {
        String accessKeyID = wiz.getProperty(AWSConst.ACCESS_KEY_ID).toString();
        String secretAccessKey = wiz.getProperty(AWSConst.SECRET_ACCESS_KEY).toString();
        // The Beanstalk and S3 clients both use REGION with the same static credentials, and both
        // are shut down in the finally block even when publishing fails.
        String region = wiz.getProperty(AWSConst.REGION).toString();

        AWSCredentials credentials = new BasicAWSCredentials(accessKeyID, secretAccessKey);
        AWSElasticBeanstalk elasticBeanstalkClient = AWSElasticBeanstalkClientBuilder.standard().withCredentials(new AWSStaticCredentialsProvider(credentials)).withRegion(region).build();
        AmazonS3 s3Client = AmazonS3ClientBuilder.standard().withCredentials(new AWSStaticCredentialsProvider(credentials)).withRegion(region).build();

        try {
            EnvironmentParameters parameters = new EnvironmentParameters();
            parameters.setBeanstalkClient(elasticBeanstalkClient);
            parameters.setS3(s3Client);

            parameters.setApplicationName(wiz.getProperty(AWSConst.APPLICATION_NAME).toString());
            parameters.setEnvironmentName(wiz.getProperty(AWSConst.ENVIRONMENT_NAME).toString());
            // Application and environment names must be present, but a missing description becomes
            // an empty string; the setters trim all three, so later name comparisons use the
            // trimmed environment name.
            parameters.setEnvironmentDescription(wiz.getProperty(AWSConst.ENVIRONMENT_DESCRIPTION) == null ? "" : wiz.getProperty(AWSConst.ENVIRONMENT_DESCRIPTION).toString());

            //publish the packed application
            ElasticBeanstalkPublishingUtils ebUtils = new ElasticBeanstalkPublishingUtils(parameters);

            //reuse a unique temp file name as the staging folder
            File httpFile = File.createTempFile(wiz.getProperty(AWSConst.ENVIRONMENT_NAME).toString(), "http");
            // The prefix is the environment name and must be at least three characters, or
            // createTempFile throws IllegalArgumentException; deleting the file and then calling
            // mkdirs turns the reserved path into a directory.
            httpFile.delete();
            httpFile.mkdirs();

            FileUtil.createFolder(httpFile.getParentFile());

            // Only WEB-INF and META-INF are copied from the packed application, so anything else
            // at its top level is left out of the staged copy.
            UdwUtils.copyDirectiory(new File(filePath + File.separator + "WEB-INF"), new File(httpFile.getAbsoluteFile() + File.separator + "WEB-INF"));
            UdwUtils.copyDirectiory(new File(filePath + File.separator + "META-INF"), new File(httpFile.getAbsoluteFile() + File.separator + "META-INF"));

            // filePath now points at the staging folder, so packingProject receives the staged
            // copy.
            filePath = httpFile.getAbsolutePath();

            File zipFile = new File(packingProject(new File(filePath)));

            // Events from before this publish belong to earlier deploys.
            Date publishTime = new Date();
            // The current time, as Joda DateTime text, goes to the publisher together with the zip
            // and the progress handle.
            ebUtils.publishApplicationToElasticBeanstalk(zipFile, DateTime.now().toString(), progressHandle);

            //View the application environment
            this.waitingStatusIsOK(elasticBeanstalkClient, parameters, publishTime);

            // Read again after the wait because the CNAME comes from the latest description; the
            // wait can also end through cancellation, in which case this state may not be Ready.
            EnvironmentDescription environment = this.getEnvironmentDescriptionByName(elasticBeanstalkClient, parameters.getEnvironmentName());

            if (environment != null) {
                if (environment.getCNAME() != null && environment.getCNAME().length() > 0) {
                    this.showDeploySucceedDialog("http://" + environment.getCNAME());
                } else {
                    NotifyDescriptor nd = new NotifyDescriptor.Confirmation(LWEI18N.getInstance().getProperty("i18n.cloud.deployment.checkInfo", "The deployment process is still running in the AWS background. \\nPlease visit your AWS control panel to check the result."), NotifyDescriptor.OK_CANCEL_OPTION, NotifyDescriptor.INFORMATION_MESSAGE);
                    DialogDisplayer.getDefault().notify(nd);
                }
            }
        } finally {
            elasticBeanstalkClient.shutdown();
            s3Client.shutdown();
        }
    }

    /**
     * Lists every environment visible to the client without a filter and returns the first whose
     * name equals environmentName exactly, case included, or null if none matches.
     */
    private EnvironmentDescription getEnvironmentDescriptionByName(AWSElasticBeanstalk elasticBeanstalkClient, String environmentName) {
        EnvironmentDescription resultEnvironment = null;
        for (EnvironmentDescription environment : elasticBeanstalkClient.describeEnvironments().getEnvironments()) {
            if (environment.getEnvironmentName().equals(environmentName)) {
                resultEnvironment = environment;
                break;
            }
        }

        return resultEnvironment;
    }

    /**
     * Polls every two seconds until the environment reports Ready or progress is cancelled; a
     * cancelled wait returns normally.
     */
    private void waitingStatusIsOK(AWSElasticBeanstalk elasticBeanstalkClient, EnvironmentParameters parameters, Date publishTime) throws AmazonClientException {
        int loopCount = 0;
        while (!this.isProgressCanceled()) {
            //waiting the creation process to complete.
            EnvironmentDescription resultEnvironment = this.getEnvironmentDescriptionByName(elasticBeanstalkClient, parameters.getEnvironmentName());

            // The environment's events since the publish are fetched on every round, before the
            // Ready check, so an ERROR event aborts even a round where the environment is already
            // present.
            List<EventDescription> events = elasticBeanstalkClient.describeEvents(new DescribeEventsRequest().withApplicationName(parameters.getApplicationName())
                    .withEnvironmentName(parameters.getEnvironmentName()).withStartTime(publishTime)).getEvents();

            //check errors
            this.checkAWSElasticBeanstalkEvent(events);

            // An environment not yet listed is treated like one not yet Ready, so polling
            // continues.
            if (resultEnvironment != null) {
                if (EnvironmentStatus.fromValue(resultEnvironment.getStatus()) == EnvironmentStatus.Ready) {
                    break;
                }
            }

            try {
                // Interruption is only logged, so the loop goes on to the next round.
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }

            loopCount++;
            // At 150 rounds of about two seconds each, it gives up after roughly 300 seconds plus
            // call time by throwing AmazonClientException.
            if (loopCount == 150) {
                throw new AmazonClientException(LWEI18N.getInstance().getProperty("i18n.cloud.deployment.failed.status", "The environment status is unexpected, please sign in AWS ElasticBeanStalk to check your application."));
            }
        }
    }

    /**
     * A null or empty event list passes; otherwise only the first event in the list is examined.
     */
    private void checkAWSElasticBeanstalkEvent(List<EventDescription> allEvents) throws AmazonClientException {
        if (allEvents == null || allEvents.isEmpty()) {
            return;
        }

        String errorMessage = null;
        EventDescription event = allEvents.get(0);
        String severity = event.getSeverity();

        // Severity must equal "ERROR" exactly, so other severities pass; an error's message is
        // printed and becomes the exception text that ends waitingStatusIsOK and doDeploy.
        if ("ERROR".equals(severity)) {
            errorMessage = event.getMessage();
            System.out.println(errorMessage);
            throw new AmazonClientException(errorMessage);
        }

    }

}
