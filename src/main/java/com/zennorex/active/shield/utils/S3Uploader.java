/*
 * Uploads files to Amazon S3 through TransferUtility and authenticates with a Cognito caching
 * credentials provider built from S3Constants in the US East 1 region. Construct one instance with
 * a Context, call upload, and later look up progress using the returned transfer's id.
 */
package com.zennorex.active.shield.utils;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;

public class S3Uploader
{
    private TransferUtility transferUtility;

    public S3Uploader(Context context)
    {
        // The unauthenticated role ARN comes before the authenticated one, following the provider
        // constructor's parameter order.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                S3Constants.ACCOUNT_ID,
                S3Constants.IDENTITY_POOL,
                S3Constants.UN_AUTH_ROLE,
                S3Constants.AUTH_ROLE,
                Regions.US_EAST_1);

        AmazonS3 s3Client = new AmazonS3Client(credentialsProvider);

        // The utility keeps the Context and S3 client for every later upload made through this
        // instance.
        transferUtility = TransferUtility.builder()
                .s3Client(s3Client)
                .context(context)
                .build();
    }

    public TransferObserver upload(final String bucketName, final String objectId, final File file)
    {
        // Returns at once with an observer while the transfer runs in the background;
        // observer.getId() is the value to pass to getTransferInformation.
        return transferUtility.upload(bucketName, objectId, file);
    }

    public TransferObserver getTransferInformation(final int transferID)
    {
        // Looks up a transfer by the id that an earlier upload's observer reported.
        return transferUtility.getTransferById(transferID);
    }
}
