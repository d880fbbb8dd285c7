package com.lanmelix;

import com.lanmelix.core.network.IRequest;
import com.lanmelix.core.network.NetworkCallback;
import com.lanmelix.core.network.PostRequestWithJsonResponse;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * Builds the upload request: the JSON encrypted by {@link SecretCipher}, sent as an 8-byte
 * timestamp followed by the encrypted body.
 */
final class RequestFactory {

    static IRequest buildEncodedRequest(String url, String json, NetworkCallback callback)
            throws BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        // The JSON is encoded as UTF-8 before encryption, and the receiver must decode it the same
        // way.
        EncryptedBody entry = SecretCipher.encrypt(json.getBytes(StandardCharsets.UTF_8));
        // The layout is the timestamp then the ciphertext. For example, 32 encrypted bytes give a
        // 40-byte body, and the decryptor derives key and IV from those first 8 bytes.
        byte[] body = ByteBuffer.allocate(8 + entry.data.length).putLong(entry.timestamp).put(entry.data).array();
        return new PostRequestWithJsonResponse(url, body, false, true, callback);
    }
}
