/*
 * A bound service that answers signed license queries from other apps. verifyRequest checks the
 * caller's token against a DSA public key and stores its timestamp in the checker. The checker
 * then runs a license check, and buildResponse signs that timestamp together with the result so
 * the caller can verify the reply. The callback list is shared by the binder and the broadcaster,
 * and it is killed when the service is destroyed.
 */
package com.torredex.prostub.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.licensing.util.Base64;
import com.android.vending.licensing.util.Base64DecoderException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;
import java.util.regex.Pattern;

public class WinampLicenseCheckService extends Service {

	static final String TAG = WinampLicenseCheckService.class.getName();

	/**
	 * RemoteCallbackList drops callbacks whose process dies, and it lets broadcasts iterate over a
	 * stable snapshot.
	 */
	final RemoteCallbackList<IWinampLicenseServiceCallback> callbacks = new RemoteCallbackList<IWinampLicenseServiceCallback>();

	// created on the first valid request
	LicenseResultListener resultListener = null;

	/**
	 * The same binder is returned to every bind, so all clients share this object's callbacks and
	 * listener.
	 */
	private final WinampLicenseCheckStub binder = new LicenseCheckServiceImpl(
			this);

	@Override
	public IBinder onBind(final Intent intent) {
		return binder;
	}

	/*
	 * this method renders the response data from the given input data. The
	 * data returned is a string in the form:
	 * timestamp|valid|timestamp-valid|signature where the signature is the
	 * base-64 encoded signature of "timestamp-valid"
	 */
	public static String buildResponse(final boolean isValid) {

		// Example: with timestamp 1700 and a valid license, the text before the signature is
		// 1700|true|1700-true, and only 1700-true is signed.
		final StringBuilder sb = new StringBuilder();

		sb.append(WinampLicenseChecker.getLastResponseTimestamp());
		sb.append("|");
		sb.append(isValid);

		// the data that gets signed
		final String completeResponseData = WinampLicenseChecker
				.getLastResponseTimestamp() + "-" + isValid;

		sb.append("|");
		sb.append(completeResponseData);

		PrivateKey privkey = null;
		privkey = decodePrivateKey("");

		try {

			Signature sig;
			sig = Signature.getInstance("");
			sig.initSign(privkey);
			sig.update(completeResponseData.getBytes());

			// sign returns raw signature bytes; Base64 turns them into characters that never
			// include the | separator.
			final byte[] md5hash = sig.sign();

			// and base-64
			final String signature = Base64.encode(md5hash);

			sb.append("|");
			sb.append(signature);

		} catch (final NoSuchAlgorithmException e) {

			// On this failure or either of the two below, the trailing |signature is never
			// appended, so the reply carries three fields instead of four.
			Log.e(TAG, "NoSuchAlgorithmException when building response:" + e);

		} catch (final InvalidKeyException e) {
			Log.e(TAG, "InvalidKeyException when building response:" + e);

		} catch (final SignatureException e) {

			Log.e(TAG, "SignatureException when building response:" + e);
		}

		return sb.toString();
	}

	/**
	 * Accepts a token of the form timestamp|base64signature, optionally followed by ':' and text
	 * that is ignored. It returns true only when the signature over the decimal timestamp
	 * verifies, and only then stores that timestamp.
	 */
	static boolean verifyRequest(final String request) {

		final PublicKey pubkey = decodePublicKey("");

		// An empty token yields no pieces from this splitter and is rejected by the blank check
		// below.
		final TextUtils.StringSplitter split = new TextUtils.SimpleStringSplitter(
				':');

		split.setString(request);

		final Iterator<String> i = split.iterator();

		if (!i.hasNext()) {

			Log.e(TAG, "Blank response on the license request");

			return false;
		}

		// the request data; anything after the first ':' is skipped
		final String responseString = i.next();

		if (i.hasNext()) {
			i.next();
		}

		// Pattern.quote is needed because TextUtils.split treats its second argument as a regex,
		// where a bare | would match at every position.
		final String[] theGoods = TextUtils.split(responseString,
				Pattern.quote("|"));

		// expected: timestamp|signature
		if (theGoods.length == 2) {

			// A non-numeric first field makes parseLong throw NumberFormatException, which is not
			// caught here.
			final long reponseTime = Long.parseLong(theGoods[0]);

			final String realSignature = theGoods[1]; // base64

			// rebuild the exact string that was signed on the client, the time
			final StringBuilder sb = new StringBuilder();
			// Appending the long writes it in canonical decimal, so a timestamp sent as 0042 is
			// verified as 42 and would not match a signature made over the text 0042.
			sb.append(reponseTime); // the exact time, long method

			// verify the signature over the signable data
			try {

				Signature sig1;
				sig1 = Signature.getInstance("");
				sig1.initVerify(pubkey);
				sig1.update(sb.toString().getBytes());

				final byte[] decrypted = Base64.decode(realSignature);

				final boolean good = sig1.verify(decrypted);

				if (!good) {

					Log.e(TAG,
							"Signature verification for client request failed.");
					return false;
				}

			} catch (final NoSuchAlgorithmException e) {

				Log.e(TAG,
						"NoSuchAlgorithmException on the client request:" + e);
				return false;

			} catch (final InvalidKeyException e) {

				Log.e(TAG, "InvalidKeyException in client request:" + e);
				return false;

			} catch (final SignatureException e) {

				Log.e(TAG, "SignatureException in client request:" + e);
				return false;

			} catch (final Base64DecoderException e) {

				Log.e(TAG, "Could not Base64-decode client request:" + e);
				return false;
			}

			// this only happens now after we've checked the signature
			WinampLicenseChecker.setLastResponseTimestamp(reponseTime);

		} else {
			Log.e(TAG, "Wrong number of fields sent in client request");
			return false;
		}

		return true;
	}

	/**
	 * Decodes a Base64 X.509 key into a DSA public key. A missing DSA provider becomes a
	 * RuntimeException and malformed input an IllegalArgumentException; both are unchecked, so
	 * callers need no catch.
	 */
	private static PublicKey decodePublicKey(final String encodedPublicKey) {
		try {
			final byte[] decodedKey = Base64.decode(encodedPublicKey);
			final KeyFactory keyFactory = KeyFactory.getInstance("DSA");
			return keyFactory
					.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (final NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (final InvalidKeySpecException e) {
			Log.e(TAG, "Invalid key specification.");
			throw new IllegalArgumentException(e);
		} catch (final Base64DecoderException e) {
			Log.e(TAG, "Base64 decoding failed.");
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Same as decodePublicKey but for a PKCS#8 private key; failures are again unchecked
	 * exceptions.
	 */
	private static PrivateKey decodePrivateKey(final String encodedPrivateKey) {

		try {
			final byte[] decodedKey = Base64.decode(encodedPrivateKey);
			final KeyFactory keyFactory = KeyFactory.getInstance("DSA");
			return keyFactory
					.generatePrivate(new PKCS8EncodedKeySpec(decodedKey));
		} catch (final NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (final InvalidKeySpecException e) {

			Log.e(TAG, "Invalid key private specification.");
			throw new IllegalArgumentException(e);

		} catch (final Base64DecoderException e) {
			Log.e(TAG, "Base64 decoding private failed.");
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public void onDestroy() {

		// release all registered callbacks
		callbacks.kill();

		resultListener = null;
	}
}
