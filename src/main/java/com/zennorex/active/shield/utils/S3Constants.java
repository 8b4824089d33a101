/*
 * Cloud identifiers for the Cognito credentials that S3Uploader builds: two IAM role ARNs, the
 * account and identity-pool ids, a bucket name and a Google client id.
 */
package com.zennorex.active.shield.utils;

public class S3Constants
{
    public static final String AUTH_ROLE = "arn:aws:iam::YOUR_AWS_ACCOUNT_ID:role/Cognito_ActiveShieldAuth_DefaultRole";
    public static final String UN_AUTH_ROLE = "arn:aws:iam::YOUR_AWS_ACCOUNT_ID:role/Cognito_ActiveShieldUnauth_DefaultRole";
    public static final String ACCOUNT_ID = "YOUR_AWS_ACCOUNT_ID";
    public static final String IDENTITY_POOL = "YOUR_COGNITO_IDENTITY_POOL_ID";
    public static final String MALWARE_BUCKET_NAME = "dynamic-analysis-data1";
    public static final String GOOGLE_AUTH_SERVICE_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
}
