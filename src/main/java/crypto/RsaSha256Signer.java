/*
 * Signs bytes held in the store with SHA256withRSA, using an RSA private key that is also read
 * from the store, and writes the signature back under a destination key. The arguments are
 * positional: destination, data, then key.
 */
package crypto;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

public final class RsaSha256Signer implements Command {

    @Override
    public String commandName() {
        return "crypt.rsa.sha256";
    }

    @Override
    public void execute(WelsaNix store, Object[] args)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {

        // args must hold at least three PathKey values in this order; a shorter array or a value
        // of another type throws before the store is read.
        PathKey dstHash = (PathKey) args[0];
        PathKey srcData = (PathKey) args[1];
        PathKey keyData = (PathKey) args[2];

        byte[] data = (byte[]) store.getByKey(srcData);
        byte[] encodedKey = (byte[]) store.getByKey(keyData);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // The key bytes must be PKCS#8 encoded; any other encoding raises InvalidKeySpecException.
        PrivateKey key = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(encodedKey));

        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(data);

        store.setByKey(dstHash, signature.sign());
    }
}
