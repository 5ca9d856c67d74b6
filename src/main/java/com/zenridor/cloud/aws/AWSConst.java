/*
 * Names the keys under which AWS credentials, regions, Beanstalk application details and the user
 * password are kept in the wizard's properties and in the configuration Properties built by the
 * deploy and save-as actions.
 */
package com.zenridor.cloud.aws;

public class AWSConst {

    public final static String ACCESS_KEY_ID = "awsAccessKeyId";
    public final static String SECRET_ACCESS_KEY = "awsSecretAccessKey";
    public final static String REGION = "awsRegion";
    public final static String IOT_REGION = "awsIOTRegion";
    public final static String ELASTIC_BEANSTALK_CLIENT = "elasticBeanStalkClient";
    public final static String APPLICATION_NAME = "applicationName";
    public final static String ENVIRONMENT_NAME = "environmentName";
    public final static String ENVIRONMENT_DESCRIPTION = "environmentDescription";
    public final static String USER_PASSWORD = "userPassword";


    /**
     * A value rather than a key: both actions store it under AWS_CLIENT_ID.
     */
    public final static String CLIENT_NAME = "mylogoClient";
    public final static String AWS_CLIENT_ID = "clientId";
    public final static String CLOUD_NAME = "cloud";
    public final static String AWS_CLIENT_ENDPOINT = "clientEndpoint";
}
