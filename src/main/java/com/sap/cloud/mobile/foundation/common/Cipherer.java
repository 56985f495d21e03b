package com.sap.cloud.mobile.foundation.common;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Streaming AES-GCM helper. Encrypted output starts with a 12-byte random nonce; decryption
 * expects the same 12-byte prefix before the ciphertext. Results collect in processedBytes until
 * read through fillByteBuffer, getNextByte or writeProcessedBytes.
 */
class Cipherer {
    static final String CALLED_AFTER_CLOSED = "Method called after close()";
    private static final int GCM_NONCE_LENGTH = 12;
    private Cipher cipher;
    private byte[] encryptionKey;
    private byte[] initializationVector;
    private byte[] processedBytes;
    private int processedBytesStartIndex;
    private boolean isCipherInitialized;
    private boolean isClosed;

    Cipherer(boolean encrypt, byte[] encryptionKey) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchPaddingException, NoSuchAlgorithmException {
        cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecureRandom rnd = new SecureRandom();

        if (encrypt) {
            /* generate initialization vector */
            initializationVector = new byte[GCM_NONCE_LENGTH];
            rnd.nextBytes(initializationVector);
            // The nonce becomes the first output bytes so the decrypting side can read it back.
            processedBytes = initializationVector;

            // The 128-bit tag is appended by doFinal on encryption and checked by doFinal on
            // decryption.
            GCMParameterSpec parameterSpec = new GCMParameterSpec(128, initializationVector);
            SecretKeySpec secretKeySpec = new SecretKeySpec(encryptionKey, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, parameterSpec);
            isCipherInitialized = true;
            // In encrypt mode the key is never stored, so close() finds encryptionKey null.
            initializationVector = null;
        } else {
            /* initialization vector will be processed later */
            processedBytes = new byte[0];
            initializationVector = new byte[0];
            // Copied so that zeroing it later leaves the caller's array untouched.
            this.encryptionKey = Arrays.copyOf(encryptionKey, encryptionKey.length);
        }
    }

    /**
     * Fill processing buffer.
     * <p>
     * When cipher is not yet initialized, processBytes() reads the initialization vector
     * from the beginning of the byte array.  Once initialization vector is read, it will initialize the cipher
     * and if there are extra bytes, it will process by calling processBytes() recursively.
     * <p>
     * During decryption, the cipher is initialized when first 12 bytes are read.
     *
     * @param input  byte array input
     * @param offset offset to a byte array input
     * @param length length to be processed from byte array
     * @throws InvalidAlgorithmParameterException On cipher initialization errors.
     * @throws InvalidKeyException                On cipher initialization errors.
     * @throws IOException                        when called after close()
     */
    void processBytes(byte[] input, int offset, int length) throws InvalidAlgorithmParameterException,
            InvalidKeyException, IOException {
        if (isClosed) throw new IOException(CALLED_AFTER_CLOSED);
        if (!isCipherInitialized) {
            processInitializationVector(input, offset, length);
        } else {
            byte[] cipherBytes = cipher.update(input, offset, length);

            /* Append decrypted or encrypted bytes to processedBytes. */
            if (cipherBytes != null && cipherBytes.length > 0) {
                // Keeps only the unread tail, e.g. 5 buffered with 2 already read plus 4 new gives
                // 3 + 4 = 7 bytes.
                if (getNumberOfProcessedBytes() > 0) {
                    byte[] tempBytes = new byte[processedBytes.length - processedBytesStartIndex + cipherBytes.length];
                    System.arraycopy(processedBytes, processedBytesStartIndex, tempBytes, 0,
                            processedBytes.length - processedBytesStartIndex);
                    System.arraycopy(cipherBytes, 0, tempBytes, processedBytes.length - processedBytesStartIndex, cipherBytes.length);
                    processedBytes = tempBytes;
                } else {
                    // Everything earlier was consumed, so the new block simply replaces the
                    // buffer.
                    processedBytes = cipherBytes;
                }
                processedBytesStartIndex = 0;
            }
        }
    }

    /**
     * Finalize processing.  Flush buffered input data.
     *
     * @throws BadPaddingException       for decryption only
     * @throws IllegalBlockSizeException for decryption only
     * @throws IOException               when called after close()
     */
    void noMoreInput() throws BadPaddingException, IllegalBlockSizeException, IOException {
        if (isClosed) throw new IOException(CALLED_AFTER_CLOSED);
        // If fewer than 12 bytes ever arrived in decrypt mode, the cipher was never initialized
        // and doFinal throws IllegalStateException. A tag mismatch surfaces as
        // BadPaddingException.
        byte[] cipherBytes = cipher.doFinal();
        if (cipherBytes != null) {
            if (getNumberOfProcessedBytes() > 0) {
                byte[] tempBytes = new byte[processedBytes.length - processedBytesStartIndex + cipherBytes.length];
                System.arraycopy(processedBytes, processedBytesStartIndex, tempBytes, 0,
                        processedBytes.length - processedBytesStartIndex);
                System.arraycopy(cipherBytes, 0, tempBytes, processedBytes.length - processedBytesStartIndex, cipherBytes.length);
                processedBytes = tempBytes;
            } else {
                processedBytes = cipherBytes;
            }
            processedBytesStartIndex = 0;
        }
    }

    private void processInitializationVector(byte[] input, int offset, int length) throws InvalidAlgorithmParameterException, InvalidKeyException, IOException {
        try {
            // Bytes still needed for a full nonce, e.g. 5 collected means 7 more.
            int initializationVectorSectionLength = GCM_NONCE_LENGTH - initializationVector.length;  /* The number of bytes block awaits to receive before decryption process starts.  */
            int extraBytesLength = length - initializationVectorSectionLength;  /* Number of bytes new block may return. */

            /* Combine previous collected iv (if any) with new data to check if block iv's length (GCM_NONCE_LENGTH) is reached. */
            byte[] iv = new byte[Math.min(initializationVector.length + length, GCM_NONCE_LENGTH)];
            // Input bytes consumed into the nonce, e.g. 5 already held and length 10 gives 12 - 5
            // = 7, leaving 3 for the cipher.
            int startingPoszeroInput = iv.length - initializationVector.length;
            System.arraycopy(initializationVector, 0, iv, 0, initializationVector.length);
            System.arraycopy(input, offset, iv, initializationVector.length, Math.min(length, iv.length - initializationVector.length));

            if (iv.length == GCM_NONCE_LENGTH) {
                /* Initialization vector collected. */
                GCMParameterSpec parameterSpec = new GCMParameterSpec(128, iv);
                SecretKeySpec secretKeySpec = new SecretKeySpec(encryptionKey, "AES");
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, parameterSpec);
                isCipherInitialized = true;
                initializationVector = null;

                // Initialization has just happened, so this recursive call takes the cipher.update
                // branch.
                if (extraBytesLength > 0) processBytes(input, offset + startingPoszeroInput, length - startingPoszeroInput);
            } else {
                /* Did not reach 12 bytes yet. */
                /* Save what we have so far for next call. */
                initializationVector = iv;
            }
        } finally {
            /* Zeroing byte array where the real key use to be. */
            if (isCipherInitialized) Arrays.fill(encryptionKey, (byte) 0);
        }
    }

    int getNumberOfProcessedBytes() throws IOException {
        if (isClosed) throw new IOException(CALLED_AFTER_CLOSED);
        return processedBytes.length - processedBytesStartIndex;
    }

    /**
     * Copies available processed bytes, up to maxBytesToGet, into buffer and returns number of bytes copied.
     *
     * @param buffer       target buffer
     * @param offset       offset to put data in the buffer
     * @param maxBytesToGet maximum number of bytes to get from the processed byte array
     * @return the number of bytes actually copied
     * @throws IOException when called after close()
     */
    int fillByteBuffer(byte[] buffer, int offset, int maxBytesToGet) throws IOException {
        if (isClosed) throw new IOException(CALLED_AFTER_CLOSED);
        // Returns 0 when nothing is buffered, and never more than the caller asked for.
        int bytesToGetFromProcessedBytes = Math.min(maxBytesToGet, getNumberOfProcessedBytes());
        System.arraycopy(processedBytes, processedBytesStartIndex, buffer, offset, bytesToGetFromProcessedBytes);
        processedBytesStartIndex += bytesToGetFromProcessedBytes;
        return bytesToGetFromProcessedBytes;
    }

    void writeProcessedBytes(OutputStream outputStream) throws IOException {
        // No explicit closed check here; getNumberOfProcessedBytes throws IOException after
        // close().
        if (getNumberOfProcessedBytes() > 0) {
            int length = processedBytes.length - processedBytesStartIndex;
            outputStream.write(processedBytes, processedBytesStartIndex, length);
            processedBytesStartIndex += length;
        }
    }

    byte getNextByte() throws IOException {
        if (isClosed) throw new IOException(CALLED_AFTER_CLOSED);
        // No bounds check. The caller must first confirm getNumberOfProcessedBytes() > 0, or an
        // ArrayIndexOutOfBoundsException follows.
        return processedBytes[processedBytesStartIndex++];
    }

    /**
     * Safe to call more than once. Afterwards every method except writeProcessedBytes' caller
     * chain throws IOException.
     */
    void close() {
        processedBytesStartIndex = 0;
        processedBytes = null;
        cipher = null;
        isCipherInitialized = false;
        if (encryptionKey != null) {     /* encryptionKey will be null for encryption cases */
            Arrays.fill(encryptionKey, (byte) 0);
        }
        isClosed = true;
    }
}
