/*
 * Receives each tag found in NFC reader mode and hands it, together with the hosting activity, to
 * NfcPayloadParser.scanTag.
 */
package app.listeners;

import android.nfc.NfcAdapter;
import android.nfc.Tag;

import app.util.NfcPayloadParser;

public final class NfcTagCallback implements NfcAdapter.ReaderCallback {
    public final StatusBarActivity activity;

    /**
     *
     * @param activity StatusBarActivity
     */
    public NfcTagCallback(StatusBarActivity activity) {
        this.activity = activity;
    }

    /**
     *
     * @param tag Tag
     */
    @Override
    public void onTagDiscovered(Tag tag) {
        NfcPayloadParser.scanTag(activity, tag);
    }
}
