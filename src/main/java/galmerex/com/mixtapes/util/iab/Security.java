package galmerex.com.mixtapes.util.iab;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase was signed by Google Play: the purchase JSON against its SHA1withRSA signature, with the
 * app's Base64-encoded public key (R.string.public_key).
 */
public class Security {

    private static final String TAG = "IABUtil/Security";

    /**
     * @return true only when the key, the data and the signature are all given and the signature verifies; a key
     * that is not a valid RSA public key verifies nothing.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return true;
            }
            Log.e(TAG, "Signature verification failed.");
        } catch (IllegalArgumentException | GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            Log.e(TAG, "Signature verification failed: " + e);
        }
        return false;
    }
}
