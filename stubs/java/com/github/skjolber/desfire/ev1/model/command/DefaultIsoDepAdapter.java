/*
 * Stand-in for the DESFire EV1 library (com.github.skjolber.desfire, published as source only, no
 * Maven artifact) used by com.nortedor.mpost.nfc.NatixisBadgeManager: only the members that file
 * calls, speaking the DESFire native command set over the IsoDep it is handed.
 */
package com.github.skjolber.desfire.ev1.model.command;

import java.io.IOException;

/**
 * Wraps one native DESFire command in an ISO 7816-4 APDU (CLA 0x90, INS = command, P1 = P2 = 0,
 * Lc and data when there are any, Le = 0). The answer is the card's data followed by its status
 * byte (the APDU's SW2 after SW1 0x91).
 */
public class DefaultIsoDepAdapter {

    private final DefaultIsoDepWrapper wrapper;
    private final boolean print;

    public DefaultIsoDepAdapter(DefaultIsoDepWrapper wrapper, boolean print) {
        this.wrapper = wrapper;
        this.print = print;
    }

    public byte[] transmit(byte command, byte[] data) throws IOException {
        int length = data == null ? 0 : data.length;
        byte[] apdu = new byte[length == 0 ? 5 : 6 + length];
        apdu[0] = (byte) 0x90;
        apdu[1] = command;
        if (length > 0) {
            apdu[4] = (byte) length;
            System.arraycopy(data, 0, apdu, 5, length);
        }
        byte[] response = wrapper.transceive(apdu);
        if (print) {
            System.out.println("DESFire " + toHex(apdu) + " -> " + toHex(response));
        }
        if (response == null || response.length < 2 || response[response.length - 2] != (byte) 0x91) {
            throw new IOException("Not a DESFire answer");
        }
        byte[] answer = new byte[response.length - 1];
        System.arraycopy(response, 0, answer, 0, response.length - 2);
        answer[answer.length - 1] = response[response.length - 1];
        return answer;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }
}
