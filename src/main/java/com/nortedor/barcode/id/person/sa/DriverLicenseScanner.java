/*
 * Decodes raw licence barcode bytes: recognises the format version, drops the first six bytes,
 * decrypts the rest with a cipher fetched from Repository, and parses the plaintext. A successful
 * parse records a feature-use event; any exception or failed step returns null.
 */
package com.nortedor.barcode.id.person.sa;

import com.nortedor.barcode.id.person.PersonID;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;
import com.nortedor.shared.security.IStreamCipher;

import java.io.IOException;

public class DriverLicenseScanner {
    public static PersonID decode(byte[] barcodeData) {
        DriverLicense result = null;

        try {
            int barcodeVersion = getSADLIDVersion(barcodeData);
            byte[] decryptedData = null;

            switch (barcodeVersion) {
                case 1:
                case 2:
                    decryptedData = decrypt(Tools.Buffer.removeBuffer(barcodeData, 6));
                    break;
            }

            if (decryptedData != null && decryptedData.length > 0) {
                result = DriverLicenseParser.parse(decryptedData);

                if (result != null) {
                    Repository.getFeatureUseManager().notify("ApexSADLIDScan");
                }
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    private static int getSADLIDVersion(byte[] barcodeData) {
        // Needs exactly 720 bytes with fixed values at bytes 0 and 3; bytes 1 and 2 pick version 1
        // or 2, and anything else gives -1, which skips decryption.
        if (barcodeData != null && barcodeData.length == 720 && barcodeData[0] == 0x01 && barcodeData[3] == 'E') {
            if (barcodeData[1] == (byte)0xE1 && barcodeData[2] == 0x02)
                return 1;
            if (barcodeData[1] == (byte)0x9B && barcodeData[2] == 0x09)
                return 2;
        }
        return -1;
    }

    private static byte[] decrypt(byte[] data) throws IOException {
        IStreamCipher cipher = Repository.getCipher("SADLIDCipher");
        // No registered cipher gives null, which decode treats as failure.
        return cipher != null ? cipher.decrypt(data) : null;
    }
}
