package com.zenridor.cloud.aws;

import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.s3.AmazonS3;

/**
 * Carries the two clients and the target names into ElasticBeanstalkPublishingUtils.
 */
public class EnvironmentParameters {

    private AWSElasticBeanstalk beanstalkClient;
    private AmazonS3 s3;
    private String applicationName;
    private String environmentName;
    private String environmentDescription;

    /**
     * @return the beanstalkClient
     */
    public AWSElasticBeanstalk getBeanstalkClient() {
        return beanstalkClient;
    }

    /**
     * @param beanstalkClient the beanstalkClient to set
     */
    public void setBeanstalkClient(AWSElasticBeanstalk beanstalkClient) {
        this.beanstalkClient = beanstalkClient;
    }

    /**
     * @return the s3
     */
    public AmazonS3 getS3() {
        return s3;
    }

    /**
     * @param s3 the s3 to set
     */
    public void setS3(AmazonS3 s3) {
        this.s3 = s3;
    }

    /**
     * @return the applicationName
     */
    public String getApplicationName() {
        return applicationName;
    }

    /**
     * @param applicationName the applicationName to set
     */
    public void setApplicationName(String applicationName) {
        // Trimmed on set, so " app " is stored as "app". A null argument throws
        // NullPointerException, as do the other string setters.
        this.applicationName = applicationName.trim();
    }

    /**
     * @return the environmentName
     */
    public String getEnvironmentName() {
        return environmentName;
    }

    /**
     * @param environmentName the environmentName to set
     */
    public void setEnvironmentName(String environmentName) {
        // Lookups by name compare against this trimmed value.
        this.environmentName = environmentName.trim();
    }

    /**
     * @return the environmentDescription
     */
    public String getEnvironmentDescription() {
        return environmentDescription;
    }

    /**
     * @param environmentDescription the environmentDescription to set
     */
    public void setEnvironmentDescription(String environmentDescription) {
        this.environmentDescription = environmentDescription.trim();
    }

}
