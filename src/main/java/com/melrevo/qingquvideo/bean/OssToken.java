/*
 * Holds the temporary credentials and upload target returned by getOssTempToken, filled by Gson
 * from the JSON fields of the same names. There are no setters, so the object is read-only after
 * parsing, and expiration is kept as the server's text without being checked here.
 */
package com.melrevo.qingquvideo.bean;

/**
 * A temporary upload grant for the object store; uploadDomain + objectKey is the uploaded file's URL.
 */
public class OssToken {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;
    private String endPoint;
    private String bucketName;
    private String objectKey;
    private String uploadDomain;

    public String getAccessKeyId() { return accessKeyId; }
    public String getAccessKeySecret() { return accessKeySecret; }
    public String getSecurityToken() { return securityToken; }
    public String getExpiration() { return expiration; }
    public String getEndPoint() { return endPoint; }
    public String getBucketName() { return bucketName; }
    public String getObjectKey() { return objectKey; }
    public String getUploadDomain() { return uploadDomain; }
}
