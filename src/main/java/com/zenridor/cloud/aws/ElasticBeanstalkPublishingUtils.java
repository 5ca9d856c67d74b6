/*
 * Deploys a zipped web app to Elastic Beanstalk in a fixed order. The bundle is uploaded to S3
 * first, the application is created if absent, and a version is registered that points at the
 * upload. Only then is the environment created or moved to that version. All clients and names
 * come from the EnvironmentParameters kept at construction. Every service call can throw
 * AmazonClientException, which goes to the caller unchanged, so a failure midway leaves the
 * earlier steps in place.
 */
package com.zenridor.cloud.aws;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.model.CreateApplicationRequest;
import com.amazonaws.services.elasticbeanstalk.model.CreateApplicationVersionRequest;
import com.amazonaws.services.elasticbeanstalk.model.CreateEnvironmentRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeApplicationsRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentsRequest;
import com.amazonaws.services.elasticbeanstalk.model.S3Location;
import com.amazonaws.services.elasticbeanstalk.model.UpdateEnvironmentRequest;
import com.zenridor.common.LWEI18N;

import java.io.File;

import org.netbeans.api.progress.ProgressHandle;

/**
 * Publishes a packed web app to the Elastic Beanstalk application and environment named by the
 * EnvironmentParameters.
 */
public class ElasticBeanstalkPublishingUtils {

    /**
     * Matched as a case-sensitive substring of the stack names the service lists.
     */
    private static final String TOMCAT = "Tomcat";

    /**
     * Supplies both service clients and the application, environment and description names for
     * every publish call.
     */
    private final EnvironmentParameters parameters;

    public ElasticBeanstalkPublishingUtils(EnvironmentParameters parameters) {
        this.parameters = parameters;
    }

    /**
     * Uploads zipFile to the Elastic Beanstalk storage bucket, creates the application if it is
     * missing, creates the version versionLabel from the upload, then updates the named
     * environment to that version, or creates the environment on a Tomcat solution stack.
     */
    public void publishApplicationToElasticBeanstalk(File zipFile, String versionLabel, ProgressHandle progressHandle) throws AmazonClientException {
        AWSElasticBeanstalk beanstalk = parameters.getBeanstalkClient();
        String applicationName = parameters.getApplicationName();
        String environmentName = parameters.getEnvironmentName();

        progressHandle.progress(LWEI18N.getInstance().getProperty("i18n.cloud.deployment.progress.upload", "Uploading the web app"));
        // Asks Elastic Beanstalk for the account's storage bucket, so the bundle lands where the
        // service can read it as a source bundle.
        String bucket = beanstalk.createStorageLocation().getS3Bucket();
        // For application "shop" and zip "udw123.zip" the key is "shop/udw123.zip", so publishing
        // a file with the same name again overwrites that object.
        String key = applicationName + "/" + zipFile.getName();
        parameters.getS3().putObject(bucket, key, zipFile);

        // The name filter makes the list empty exactly when no application of that name exists,
        // and only then is one created.
        if (beanstalk.describeApplications(new DescribeApplicationsRequest().withApplicationNames(applicationName)).getApplications().isEmpty()) {
            beanstalk.createApplication(new CreateApplicationRequest(applicationName));
        }
        progressHandle.progress(LWEI18N.getInstance().getProperty("i18n.cloud.deployment.progress.version", "Creating the application version"));
        // Must follow the upload and the application check, since the version references both the
        // S3 object and the application; the service rejects a label this application already has.
        beanstalk.createApplicationVersion(new CreateApplicationVersionRequest(applicationName, versionLabel).withSourceBundle(new S3Location(bucket, key)));

        progressHandle.progress(LWEI18N.getInstance().getProperty("i18n.cloud.deployment.progress.environment", "Starting the environment"));
        // Deleted environments are left out, so a terminated environment with the same name leads
        // to a new one being created.
        if (beanstalk.describeEnvironments(new DescribeEnvironmentsRequest().withApplicationName(applicationName)
                .withEnvironmentNames(environmentName).withIncludeDeleted(false)).getEnvironments().isEmpty()) {
            beanstalk.createEnvironment(new CreateEnvironmentRequest(applicationName, environmentName)
                    .withDescription(parameters.getEnvironmentDescription())
                    .withVersionLabel(versionLabel)
                    .withSolutionStackName(getTomcatSolutionStack(beanstalk)));
        } else {
            // Found by environment name alone; only the version changes, and the description and
            // stack stay as they were.
            beanstalk.updateEnvironment(new UpdateEnvironmentRequest().withEnvironmentName(environmentName).withVersionLabel(versionLabel));
        }
    }

    /**
     * Returns the first listed stack whose name contains "Tomcat", so the service's listing order
     * decides which Tomcat stack is used; throws when none matches.
     */
    private static String getTomcatSolutionStack(AWSElasticBeanstalk beanstalk) throws AmazonClientException {
        for (String solutionStack : beanstalk.listAvailableSolutionStacks().getSolutionStacks()) {
            if (solutionStack.contains(TOMCAT)) {
                return solutionStack;
            }
        }
        // Reported as AmazonClientException so callers handle it like any other service failure.
        throw new AmazonClientException(LWEI18N.getInstance().getProperty("i18n.cloud.deployment.failed.tomcat", "Elastic Beanstalk offers no Tomcat solution stack."));
    }
}
