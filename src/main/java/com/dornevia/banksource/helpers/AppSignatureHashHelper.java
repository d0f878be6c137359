/*
 * Returns one hash string for each signing certificate of the running package. If the package
 * lookup or the digest fails, the list holds whatever was computed before the failure, possibly
 * nothing.
 */
package com.dornevia.banksource.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The SMS retriever hash of the app: SHA-256 of "package signature", first 9 bytes, Base64,
 * 11 characters.
 */
public class AppSignatureHashHelper extends ContextWrapper {

    public AppSignatureHashHelper(Context context) {
        super(context);
    }

    public ArrayList<String> getAppSignatures() {
        ArrayList<String> hashes = new ArrayList<>();
        try {
            Signature[] signatures = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                String appInfo = getPackageName() + " " + signature.toCharsString();
                // A fresh digest for each signature, so no state carries over between
                // certificates.
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // 9 bytes are 72 bits, which is exactly 12 Base64 characters without padding;
                // substring keeps the first 11.
                byte[] hash = Arrays.copyOf(digest.digest(appInfo.getBytes(StandardCharsets.UTF_8)), 9);
                hashes.add(Base64.encodeToString(hash, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashes;
    }
}
