/*
 * Builds request signatures and signed URLs by computing HMAC-SHA1 over sorted parameters. Three
 * key pairs are read from App's appConfig when the class loads. buildSignedParams turns the
 * parameters into sorted JSON and returns an ApiSecure. The URL builders put parameters in a
 * TreeMap, sign the output of CanonicalQueryBuilder.build, and append AccessKeyId, Expires and
 * Signature. Expires is epoch milliseconds plus a fixed lifetime: 5, 60 or 15 minutes depending on
 * the method. Signatures are lowercase hex.
 */
package com.melrizo.player.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrizo.player.App;
import com.melrizo.player.vo.ApiSecure;

import AppResources.StringIds;
import app.device.api.ServerOverride;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class SignatureUtil {
	/**
	 * All six values are read once, during class initialization.
	 */
	private static final String s3AccessKey = App.getInstance().appConfig.accessKeyId;
	private static final String s3SecretKey = App.getInstance().appConfig.secretAccessKey;
	private static final String analyticsAccessKey = App.getInstance().appConfig.accessKeyIdPoP;
	private static final String analyticsSecretKey = App.getInstance().appConfig.secretAccessKeyPoP;
	private static final String smallUrlSecretKey = App.getInstance().appConfig.secretAccessKeyWeb;
	private static final String smallUrlAccessKey = App.getInstance().appConfig.accessKeyIdWeb;

	/**
	 * Adds AccessKeyId and Expires to the caller's map. The TreeMap sorts keys, so the JSON order
	 * is stable, for example AccessKeyId, Expires, Id, Name. Keys must be mutually comparable, or
	 * the TreeMap throws ClassCastException. Expires goes into the JSON as a string but into the
	 * ApiSecure as a long.
	 */
	public static ApiSecure buildSignedParams(String accessKeyId, String apiSecret,
											  Map params) throws InvalidKeyException, NoSuchAlgorithmException {
		long expires = new Date().getTime() + 300_000; // Expire in 5 minutes
		params.put("AccessKeyId", accessKeyId);
		params.put("Expires", String.valueOf(expires));
		TreeMap<String, Object> sortedParams = new TreeMap<>(params);
		Gson jsonMapper = new Gson();
		Type sortedParamsType = new TypeToken<Map<String,Object>>(){}.getType();
		String queryStr = jsonMapper.toJson(sortedParams, sortedParamsType);

		String signature = hmacSha1(queryStr, apiSecret);
		ApiSecure apiSecure =  new ApiSecure(accessKeyId, signature, expires);
		return apiSecure;
	}


	/**
	 * Signs with isOrigin false and isS3 true, so the URL gets the flag selected by isS3.
	 */
	public static String signS3Url(String deviceId, String bucket, String key) throws InvalidKeyException, NoSuchAlgorithmException {
		return buildSignedUrl(deviceId, bucket, key, false, true);
	}

	public static String signS3UrlWithOrigin(String deviceId, String bucket, String key,
											 boolean isOrigin) throws InvalidKeyException, NoSuchAlgorithmException {
		return buildSignedUrl(deviceId, bucket, key, isOrigin, false);
	}

	/**
	 * The server URL comes from the override if one exists, otherwise from the stored URL,
	 * otherwise from the default resource. An empty bucket is replaced by the override's bucket or
	 * the default bucket resource. The signature covers AccessKeyId, Bucket, Expires and Key in
	 * sorted order. DeviceId and the flags are appended afterwards and are not signed. isOrigin
	 * wins over isS3.
	 */
	private static String buildSignedUrl(String deviceId, String bucket, String key,
										 boolean isOrigin, boolean isS3) throws InvalidKeyException, NoSuchAlgorithmException {
		Context appContext = App.getInstance().getApplicationContext();

		String serverUrl = App.getInstance().serverDomainManager.getServerUrl();
		ServerOverride serverOverride = App.getInstance().serverDomainManager.getServerOverride();
		if (serverOverride != null) {
			serverUrl = serverOverride.serverUrl;
		} else if (TextUtils.isEmpty(serverUrl)) {
			serverUrl = appContext.getString(StringIds.default_server_url);
		}
		String defaultBucketName = serverOverride != null ? serverOverride.bucketName :
				appContext.getString(StringIds.default_bucket);

		Map<String, Object> params = new TreeMap<>();
		params.put("AccessKeyId", s3AccessKey);
		if (TextUtils.isEmpty(bucket)) {
			bucket = defaultBucketName;
		}
		params.put("Bucket", bucket);
		params.put("Key", key);
		long expires = new Date().getTime() + 60 * 60 * 1000;
		params.put("Expires", expires);
		String signature = hmacSha1(CanonicalQueryBuilder.build(params), s3SecretKey);
		String url;
		// Bucket and key are inserted as they are, without URL encoding. Expires is formatted from
		// the same long that was signed.
		url = String.format("%s/%s/%s?AccessKeyId=%s&Expires=%d&Signature=%s",
				serverUrl, params.get("Bucket"), params.get("Key"),
				params.get("AccessKeyId"), expires, signature);
		if (!TextUtils.isEmpty(deviceId)) {
			url = url + "&DeviceId=" + deviceId;
		}
		if (isOrigin) {
			url += "&origin=true";
		} else if (isS3){
			url += "&s3=true";
		}

		return url;
	}

	public static String analyticsUploadUrl(String deviceId) throws InvalidKeyException, NoSuchAlgorithmException {

		// The base comes from the analytics server preference. Its three %s placeholders are
		// filled by the String.format call below.
		String url =  App.getInstance().preferences.getAnalyticsServerUrl() + "/api/analytics/"+ deviceId + "/upload?AccessKeyId=%s&Signature=%s&Expires=%s";

		Map<String, Object> params = new TreeMap<>();
			params.put("AccessKeyId", analyticsAccessKey);
		long expires = new Date().getTime() + 15 * 60 * 1000;
		params.put("Expires", expires);


		// Name is signed but not sent as a query parameter. It mirrors the path segment after
		// /api/analytics.
		params.put("Name", "/"+deviceId+"/upload");

		String signature = hmacSha1(CanonicalQueryBuilder.build(params), analyticsSecretKey);

		// The arguments follow the placeholder order: AccessKeyId, Signature, Expires.
		url = String.format(url, params.get("AccessKeyId"), signature, expires);

		return url;
	}

	/**
	 * Signed get my files Url with name and type
	 */
	public static String signedFileUrl(String myFileUrl, String name, String type) throws InvalidKeyException, NoSuchAlgorithmException {

		// Uses the analytics key pair. name and type are signed but not appended to the URL, so
		// myFileUrl is expected to carry them itself.
		String url ="%s?AccessKeyId=%s&Signature=%s&Expires=%s";

		Map<String, Object> params = new TreeMap<>();
		params.put("AccessKeyId", analyticsAccessKey);
		long expires = new Date().getTime() + 15 * 60 * 1000;
		params.put("Expires", expires);


		params.put("name", name);
		params.put("type", type);

		String signature = hmacSha1(CanonicalQueryBuilder.build(params), analyticsSecretKey);

		url = String.format(url, myFileUrl, params.get("AccessKeyId"), signature, expires);

		return url;
	}

	/**
	 * The key is the UTF-8 bytes of the secret. The 20-byte MAC becomes 40 hex characters.
	 */
	private static String hmacSha1(String value, String key)
			throws InvalidKeyException, NoSuchAlgorithmException {
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(signingKey);
		byte[] rawHmac = mac.doFinal(value.getBytes(StandardCharsets.UTF_8));
		return toHex(rawHmac);
	}


	/**
	 * Appends with "&", so url is expected to already have a query string. Signs Name
	 * "getSmallUrl" and the Id with the web key pair, and returns null if signing throws.
	 */
	public static String appendSmallUrlSignature(String url, String id) {
		Map params = new HashMap();
		params.put("Name", "getSmallUrl");
		params.put("Id", id);

		try {
			ApiSecure apiSecure =  SignatureUtil.buildSignedParams(smallUrlAccessKey, smallUrlSecretKey, params);
			url += "&AccessKeyId=" + apiSecure.accessKeyId + "&Signature=" +
					apiSecure.signature + "&Expires="+apiSecure.expires;

		} catch (Exception e) {
			url = null;
		}
		return url;
	}


	private static String toHex(byte[] bytes) {
		Formatter formatter = new Formatter();
		for (byte b : bytes) {
			// %02x on a Byte writes its unsigned two-digit value, so -1 gives "ff".
			formatter.format("%02x", b);
		}
		return formatter.toString();
	}

}
