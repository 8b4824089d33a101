package com.zennorex.active.shield.engine.utils;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import java.io.File;

/**
 * Builds one S3 client and a TransferUtility on top of it. The client gets either identity-pool
 * credentials for a standard region or fixed keys for a custom S3-compatible endpoint, and
 * transfers are then started, resumed, looked up and deleted by their TransferUtility ids. Every
 * method uses the client or transferUtility that a constructor sets.
 */
public class S3Uploader {
    private TransferUtility transferUtility;
    private AmazonS3Client s3Client;

    public S3Uploader(Context context, String accountId, String identityPoolId, String unAuthenticatedId, String authenticatedId, String region) {
        // A null region falls back to us-east-1, and an unrecognised region name makes
        // Regions.fromName throw.
        Regions r = ((region == null) ? Regions.fromName("us-east-1") : Regions.fromName(region));

        // The caching provider keeps the identity and credentials it obtains for reuse, instead of
        // requesting them for each upload.
        CognitoCachingCredentialsProvider provider = new CognitoCachingCredentialsProvider(
                context,
                accountId,
                identityPoolId,
                unAuthenticatedId,
                authenticatedId,
                r);
        s3Client = new AmazonS3Client(provider, Region.getRegion(r.getName()));

        transferUtility = TransferUtility.builder()
                    .s3Client(s3Client)
                    .context(context)
                    .build();

    }


    public S3Uploader(Context context, String serviceEndPoint, String amazonS3AccessKey, String amazonS3SecretKey, String region) {

        BasicAWSCredentials credentials = new BasicAWSCredentials(amazonS3AccessKey,  amazonS3SecretKey);

        ClientConfiguration clientConfig = new ClientConfiguration();
        // Forces Signature Version 4 signing for the custom endpoint.
        clientConfig.setSignerOverride("AWSS3V4SignerType");

        s3Client = new AmazonS3Client(credentials, Region.getRegion(region), clientConfig);
        // Replaces the regional host chosen from region, so requests go to serviceEndPoint
        // instead.
        s3Client.setEndpoint(serviceEndPoint);

        S3ClientOptions.Builder clientOptionsBuilder = S3ClientOptions.builder();
        // Path-style access puts the bucket in the request path rather than the host name, as in
        // host/bucket/key instead of bucket.host/key.
        clientOptionsBuilder.setPathStyleAccess(true);
        s3Client.setS3ClientOptions(clientOptionsBuilder.build());

        transferUtility = TransferUtility.builder()
                .s3Client(s3Client)
                .context(context)
                .build();
    }

    public String getEndpoint(){
        String endPoint = s3Client.getEndpoint();
        // Drops one trailing slash so callers can append "/" and a key without doubling it.
        if( endPoint.endsWith("/") )
            endPoint = endPoint.substring(0, endPoint.length()-1);
        return endPoint;
    }

    /**
     * Starts an asynchronous upload. The returned observer's id is what deleteRecord, resume and
     * getTransferInformation take.
     */
    public TransferObserver upload(String bucketName, String keyName, File file) {
        TransferObserver uploadObserver = transferUtility.upload(
                bucketName,
                keyName,
                file);

        return uploadObserver;
    }

    public void deleteRecord(int id){
        transferUtility.deleteTransferRecord(id);
    }

    public TransferObserver resume(int id){
        return transferUtility.resume(id);
    }

    public TransferObserver getTransferInformation(int id)
    {
        return transferUtility.getTransferById(id);
    }
}
