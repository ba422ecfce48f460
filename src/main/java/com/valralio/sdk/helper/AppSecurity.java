package com.valralio.sdk.helper;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class AppSecurity {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA512withRSA";

    /**
     * True only when signature, Base64 of a SHA512withRSA signature over the UTF-8 bytes of
     * jsonData, is valid under base64PublicKey, Base64 of an X.509 RSA public key. A missing or
     * undecodable key or signature gives false, never a throw.
     */
    public static boolean verify(String base64PublicKey, String jsonData, String signature) {
        // An empty jsonData is still checked, as a signature over zero bytes; only a null one is
        // refused here.
        if(TextUtils.isEmpty(base64PublicKey) || jsonData == null || TextUtils.isEmpty(signature)) { return false; }
        try {
            PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
                                .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            verifier.update(jsonData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Bad Base64 throws IllegalArgumentException, and a key or signature the provider
            // rejects throws GeneralSecurityException; both end as false.
            return false;
        }
    }
}
