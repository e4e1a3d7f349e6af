/*
 * Runs on the UI thread as a Handler that drives a one-shot camera preview loop and turns decoded
 * barcodes into activity results. The constructor starts a DecodeThread and asks for the first
 * frame. requestPreview waits until that thread has a handler, then points the scanner's
 * PreviewFrameHandler at it, so the next frame goes to the decode thread. handleMessage reacts to
 * restart, success and return messages, and uses DecodeState so that one successful result is
 * handled at a time until decoding resumes. Results are routed by format: PDF417 goes through
 * several ID and record parsers, QR codes follow flags in the form's saved extras, and other
 * formats return their text.
 */
package app.barcode2;

import android.app.Activity;
import app.bus.ByteTransform;
import app.bus.MPostHelper;
import app.bus.RsaCipher;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import app.db.CursorAccessors;
import app.model.PersonSummary;
import app.model6.Gender;
import app.model5.ArticleRecord;
import app.model5.TypedRecord;
import app.model5.UserProfile;
import app.util.ByteArrayUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.aamva.AamvaParser;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.barcode.frm_barcode_software;

import java.io.IOException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;

public final class DecodeController extends Handler
{
  /**
   * Scanner whose camera, previewing flag, preview callback object and scan callback are read on
   * every request and result.
   */
  public final CameraScanner activity;
  /**
   * Background decoder; its handler receives the preview frames and posts decode results back to
   * this Handler.
   */
  public final DecodeThread decodeThread;
  /**
   * Gates message handling: a success is processed only while DECODING, and return_scan_result
   * resumes only from PAUSED; this class never assigns FINISHED.
   */
  public DecodeState state;

  /**
   * The thread is started before requestPreview because requestPreview waits for that thread to
   * publish its handler.
   */
  public DecodeController(CameraScanner scanner, ArrayList<BarcodeFormat> formats)
  {
    this.activity = scanner;
    this.decodeThread = new DecodeThread(scanner, formats);
    this.decodeThread.start();
    this.state = DecodeState.DECODING;
    requestPreview();
  }

  /**
   * Arms a single preview callback so the next frame reaches the decode thread's handler as an
   * R.id.decode message; if the camera is null or not previewing, nothing is armed and the loop
   * pauses.
   */
  public final void requestPreview()
  {
    DecodeThread thread = this.decodeThread;
    // wait until the decode thread has created its handler
    if (thread.handler == null)
    {
      try
      {
        // Blocks until the decode thread signals that its handler exists; an interruption ends the
        // wait silently.
        thread.handlerReady.await();
      }
      catch (InterruptedException e)
      {
      }
    }
    DecodeHandler decodeHandler = thread.handler;
    CameraScanner scanner = this.activity;
    Camera camera = scanner.camera;
    if ((camera != null) && (scanner.previewing))
    {
      PreviewFrameHandler previewFrameHandler = scanner.previewFrame;
      previewFrameHandler.previewHandler = decodeHandler;
      previewFrameHandler.previewMessage = R.id.decode;
      // A one-shot callback delivers only one frame, so each further frame needs another call
      // here, made from restart_preview and return_scan_result.
      camera.setOneShotPreviewCallback(previewFrameHandler);
    }
  }

  @Override
  public final void handleMessage(Message message)
  {
    // A null message is ignored.
    if (message == null)
      return;
    int what = message.what;
    if (what == R.id.restart_preview)
    {
      // Restarts only while decoding, so a paused scanner stays paused until it is resumed.
      if (this.state == DecodeState.DECODING)
        requestPreview();
    }
    else if (what == R.id.decode_succeeded)
    {
      if (this.state == DecodeState.DECODING)
      {
        // Switching to PAUSED first makes later decode_succeeded messages no-ops while this result
        // is handled; on the error path the state stays PAUSED.
        this.state = DecodeState.PAUSED;
        Result result = (Result) message.obj;
        CameraScanner scanner = this.activity;
        String text;
        if (result != null)
          text = result.getText();
        else
          text = null;
        byte[] rawBytes;
        if (result != null)
          rawBytes = result.getRawBytes();
        else
          rawBytes = null;
        boolean isQrCode = (result != null) && (result.getBarcodeFormat() == BarcodeFormat.QR_CODE);
        boolean isPdf417 = (result != null) && (result.getBarcodeFormat() == BarcodeFormat.PDF_417);
        // When the text is empty or no callback is set, nothing happens and the state stays
        // PAUSED.
        if (!StringUtils.isEmpty(text))
        {
          CameraScanner.ScanCallback scanCallback = scanner.scanCallback;
          if (scanCallback != null)
          {
            // The cast requires the callback to be an frm_barcode_software; any other
            // implementation throws ClassCastException here.
            frm_barcode_software form = (frm_barcode_software) scanCallback;
            int errorMessage;
            if (!isQrCode)
            {
              if (isPdf417)
              {
                CursorAccessors card;
                try
                {
                  // encrypted ID block: 720 bytes with a known header
                  int version;
                  // Decryption is tried only for a raw payload of exactly 720 bytes whose first
                  // and fourth bytes match fixed values; bytes 1 and 2 then select version 1 or 2,
                  // and any other pair gives -1.
                  if ((rawBytes != null) && (rawBytes.length == 720) && (rawBytes[0] == 1) && (rawBytes[3] == 69))
                  {
                    byte marker = rawBytes[1];
                    if ((marker == -31) && (rawBytes[2] == 2))
                      version = 1;
                    else if ((marker == -101) && (rawBytes[2] == 9))
                      version = 2;
                    else
                      version = -1;
                  }
                  else
                    version = -1;
                  byte[] decrypted;
                  if ((version == 1) || (version == 2))
                  {
                    byte[] payload = ByteArrayUtils.tail(6, rawBytes);
                    // The cipher is looked up by name in ServiceLocator.registry; if none is
                    // registered the result is null and the text parsers below get their turn.
                    ByteTransform cipher = (ByteTransform) ServiceLocator.registry.get("SADLIDCipher");
                    if (cipher != null)
                      decrypted = cipher.processChunk(payload);
                    else
                      decrypted = null;
                  }
                  else
                    decrypted = null;
                  if ((decrypted == null) || (decrypted.length <= 0))
                    card = null;
                  else
                    card = MPostHelper.parseIdCard(decrypted);
                }
                catch (Exception e)
                {
                  card = null;
                }
                if (card != null)
                {
                  try
                  {
                    // Reports a successful decrypted scan; a failure in the sink is swallowed so
                    // it cannot block the result.
                    ServiceLocator.sink.accept("ApexSADLIDScan");
                  }
                  catch (Exception e)
                  {
                  }
                }
                // pipe separated ID card text
                if (card == null)
                {
                  if (!StringUtils.isEmpty(text))
                  {
                    // Needs at least 12 pipe-separated fields with "RSA" fourth and "M" or "F"
                    // third; for example "A|B|F|RSA|x|d1|x|x|d2|x|N|x" gives last name A, first
                    // name B, birth date from d1, expiry from d2 and ID number N.
                    String[] fields = text.split("\\|");
                    if ((fields.length >= 12) && (fields[3].equals("RSA"))
                        && ((fields[2].equals("M")) || (fields[2].equals("F"))))
                    {
                      PersonSummary idCard = new PersonSummary();
                      idCard.lastName = fields[0];
                      idCard.firstName = fields[1];
                      String sex = fields[2];
                      Gender gender;
                      if (sex != null)
                      {
                        if (sex.equals("F"))
                          gender = Gender.Female;
                        else if (sex.equals("M"))
                          gender = Gender.Male;
                        else
                          gender = null;
                      }
                      else
                        gender = null;
                      idCard.photo = gender;
                      idCard.birthDate = MPostHelper.parseDate(fields[5]);
                      idCard.expiryDate = MPostHelper.parseDate(fields[8]);
                      idCard.idNumber = fields[10];
                      card = idCard;
                    }
                    else
                      card = null;
                  }
                  else
                    card = null;
                }
                // AAMVA driving licence / ID
                if ((card == null) && (text != null))
                {
                  try
                  {
                    // For the ANSI header, the two characters at 19–20 give the subfile count and
                    // the entries start at 21; with "02" there, two entries are read, and the
                    // first DL or ID subfile is cut out by offset and length and given to parseId.
                    if (text.startsWith("@\n\036\rANSI "))
                    {
                      int count = Integer.parseInt(text.substring(19, 21));
                      for (int n = 0; n < count; n++)
                      {
                        AamvaParser.AamvaField field = AamvaParser.readField(text, n, 21);
                        String type = field.type;
                        if ((type.equals("DL")) || (type.equals("ID")))
                        {
                          int offset = field.offset;
                          card = AamvaParser.parseId(text.substring(offset, field.length + offset));
                          break;
                        }
                      }
                    }
                    else if (text.startsWith("@\n\034\rAAMVA"))
                    {
                      // The older header keeps its count at 17–18 and its entries from 19, and the
                      // matching subfile goes to parseDl instead.
                      int count = Integer.parseInt(text.substring(17, 19));
                      for (int n = 0; n < count; n++)
                      {
                        AamvaParser.AamvaField field = AamvaParser.readField(text, n, 19);
                        String type = field.type;
                        if ((type.equals("DL")) || (type.equals("ID")))
                        {
                          int offset = field.offset;
                          card = AamvaParser.parseDl(text.substring(offset, field.length + offset));
                          break;
                        }
                      }
                    }
                  }
                  catch (Exception e)
                  {
                    card = null;
                  }
                }
                String[] mvlFields;
                ArticleRecord mvlRecord;
                // Tried only when no card was found. Because the text starts with "%", splitting
                // on "%" yields an empty first element, so "%MVL%..." needs at least 15 elements,
                // and elements 5 to 14 are mapped.
                if ((card == null) && (!StringUtils.isEmpty(text)) && (text.startsWith("%MVL"))
                    && ((mvlFields = text.split("%")).length >= 15))
                {
                  mvlRecord = new ArticleRecord(2);
                  mvlRecord.note = mvlFields[5];
                  mvlRecord.imageUrl = mvlFields[6];
                  mvlRecord.author = mvlFields[8];
                  mvlRecord.title = mvlFields[9];
                  mvlRecord.subtitle = mvlFields[10];
                  mvlRecord.url = mvlFields[11];
                  mvlRecord.source = mvlFields[12];
                  mvlRecord.tag = mvlFields[13];
                  String dateText = mvlFields[14];
                  Date date = null;
                  // Accepts only a 10-character YYYY-MM-DD value; a part that is not positive
                  // leaves the date null.
                  if ((dateText != null) && (dateText.length() == 10))
                  {
                    String[] dateParts = dateText.split("-");
                    if (dateParts.length == 3)
                    {
                      int day = StringUtils.toInt(dateParts[2]);
                      if (day > 0)
                      {
                        int year = StringUtils.toInt(dateParts[0]);
                        if (year > 0)
                        {
                          int month = StringUtils.toInt(dateParts[1]);
                          if (month > 0)
                          {
                            try
                            {
                              // The deprecated Date constructor takes the year minus 1900 and a
                              // zero-based month, hence both offsets.
                              date = new Date(year - 1900, month - 1, day);
                            }
                            catch (Exception e)
                            {
                            }
                          }
                        }
                      }
                    }
                  }
                  mvlRecord.publishedAt = date;
                }
                else
                {
                  mvlRecord = null;
                }
                // A card takes precedence over an MVL record; for a card, the profile fields are
                // filled from its getters, with city and updatedAt left null.
                TypedRecord record;
                if (card != null)
                {
                  UserProfile profile = new UserProfile(1);
                  profile.firstName = card.getTitle();
                  profile.lastName = card.getLabel();
                  profile.gender = card.getStyle();
                  profile.birthday = card.getTimestamp();
                  profile.city = null;
                  profile.country = card.getDescription();
                  profile.bio = card.getIdentifier();
                  profile.updatedAt = null;
                  profile.lastSeen = card.getStartDate();
                  profile.joinedAt = card.getEndDate();
                  profile.createdAt = card.getUpdatedDate();
                  record = profile;
                }
                else if (mvlRecord != null)
                {
                  // The MVL fields are copied one by one into a fresh ArticleRecord with the same
                  // type argument.
                  ArticleRecord article = new ArticleRecord(2);
                  record = article;
                  article.title = mvlRecord.title;
                  article.subtitle = mvlRecord.subtitle;
                  article.url = mvlRecord.url;
                  article.imageUrl = mvlRecord.imageUrl;
                  article.author = mvlRecord.author;
                  article.source = mvlRecord.source;
                  article.tag = mvlRecord.tag;
                  article.note = mvlRecord.note;
                  article.publishedAt = mvlRecord.publishedAt;
                }
                else
                {
                  record = null;
                }
                if (record != null)
                {
                  // The record's type is written first and its serialized bytes after it, so the
                  // receiver can choose the record class before it reads the data; the whole
                  // buffer travels as Base64 under "ScannedID".
                  Intent intent = new Intent();
                  ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
                  writer.writeVarInt(record.type);
                  writer.writeVarBytes(record.toBytes());
                  intent.putExtra("ScannedID", writer.toBase64());
                  form.setResult(Activity.RESULT_OK, intent);
                  form.finish();
                  return;
                }
                // No parser matched, so the form shows the invalid-PDF417 message instead of
                // returning.
                errorMessage = R.string.mpost_pdf417_scan_invalid;
              }
              else
              {
                // Other non-QR formats return their decoded text unchanged under
                // "ScannedBarcode1D".
                if (text == null)
                  text = "";
                if (!StringUtils.isEmpty(text))
                {
                  Intent intent = new Intent();
                  intent.putExtra("ScannedBarcode1D", text);
                  form.setResult(Activity.RESULT_OK, intent);
                  form.finish();
                  return;
                }
                errorMessage = R.string.mpost_pdf417_scan_invalid;
              }
            }
            else
            {
              // Bundle.getBoolean returns false for a missing key, so an absent flag disables that
              // mode.
              Bundle extras = form.savedExtras;
              boolean scanTfId = extras.getBoolean("ScanQrCodeTfID");
              boolean scanUnsigned = extras.getBoolean("ScanQrCodeUnsigned");
              boolean scanSha1Base32 = extras.getBoolean("ScanQrCodeSha1B32");
              String codeId;
              if ((scanTfId) && (!StringUtils.isEmpty(text)))
              {
                // Expects "TF_<id>_<signature>": the signature is Base64-decoded and run through
                // RsaCipher with the embedded public key, and the id is accepted only if the
                // output is at least 20 bytes long and StringUtils.bytesEqual matches it with the
                // id's bytes.
                String[] parts = text.split("_");
                if ((parts.length >= 3) && (parts[0].equals("TF")))
                {
                  codeId = parts[1];
                  if (!StringUtils.isEmpty(codeId))
                  {
                    String signature = parts[2];
                    byte[] decrypted;
                    if (!StringUtils.isEmpty(signature))
                    {
                      try
                      {
                        byte[] signatureBytes = Base64.decode(signature, 0);
                        if (signatureBytes != null)
                        {
                          PublicKey key = RsaCipher.parsePublicKey(Base64.decode("MDwwDQYJKoZIhvcNAQEBBQADKwAwKAIhAJqW7XaXefB2C8jD4DOM47nQ3dnWBSgO3r2P+N6yqa8fAgMBAAE=", 0));
                          RsaCipher rsaCipher = new RsaCipher(false, key);
                          try
                          {
                            decrypted = rsaCipher.processChunk(signatureBytes);
                          }
                          catch (IOException e)
                          {
                            decrypted = null;
                          }
                        }
                        else
                        {
                          decrypted = null;
                        }
                      }
                      catch (Exception e)
                      {
                        decrypted = null;
                      }
                    }
                    else
                    {
                      decrypted = null;
                    }
                    // Any failure nulls codeId, so handling falls through to the unsigned and
                    // Base32 options.
                    if ((decrypted == null) || (decrypted.length < 20) || (!StringUtils.bytesEqual(StringUtils.toBytes(codeId), decrypted)))
                      codeId = null;
                  }
                  else
                  {
                    codeId = null;
                  }
                }
                else
                {
                  codeId = null;
                }
              }
              else
              {
                codeId = null;
              }
              // A verified TF id takes priority over the other QR flags.
              if (!StringUtils.isEmpty(codeId))
              {
                Intent intent = new Intent();
                intent.putExtra("GenuineTFCodeID", codeId);
                form.setResult(Activity.RESULT_OK, intent);
                form.finish();
                return;
              }
              if (!StringUtils.isEmpty(text))
              {
                // When both flags are set, the unsigned mode wins over the Base32 mode.
                if (scanUnsigned)
                {
                  Intent intent = new Intent();
                  intent.putExtra("ScannedQrCodeUnsigned", text);
                  form.setResult(Activity.RESULT_OK, intent);
                  form.finish();
                  return;
                }
                if (scanSha1Base32)
                {
                  Intent intent = new Intent();
                  byte[] bytes = StringUtils.toBytes(text);
                  String encoded;
                  if (bytes != null)
                  {
                    // base32 encoding, five bits per character
                    StringBuffer buffer = new StringBuffer((bytes.length + 7) * 8 / 5);
                    int index = 0;
                    int bitOffset = 0;
                    while (index < bytes.length)
                    {
                      int current = bytes[index];
                      if (current < 0)
                        current += 256;
                      int digit;
                      // More than 3 bits already used means fewer than 5 remain, so the digit
                      // combines the low bits of this byte with the high bits of the next byte,
                      // which counts as zero past the end.
                      if (bitOffset > 3)
                      {
                        index++;
                        int next;
                        if (index < bytes.length)
                        {
                          next = bytes[index];
                          if (next < 0)
                            next += 256;
                        }
                        else
                        {
                          next = 0;
                        }
                        int high = current & 255 >> bitOffset;
                        bitOffset = (bitOffset + 5) % 8;
                        digit = high << bitOffset | next >> 8 - bitOffset;
                      }
                      else
                      {
                        int end = bitOffset + 5;
                        // The digit fits inside the current byte, and the code moves to the next
                        // byte only when exactly 8 bits have been used.
                        digit = current >> 8 - end & 0x1f;
                        bitOffset = end % 8;
                        if (bitOffset == 0)
                          index++;
                      }
                      buffer.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt(digit));
                    }
                    encoded = buffer.toString();
                  }
                  else
                  {
                    encoded = null;
                  }
                  intent.putExtra("ScannedQrCodeSha1B32", encoded);
                  form.setResult(Activity.RESULT_OK, intent);
                  form.finish();
                  return;
                }
                // A non-empty QR code with no matching flag is rejected.
                errorMessage = R.string.mpost_qrcode_scan_invalid;
              }
              else
              {
                errorMessage = R.string.mpost_qrcode_scan_invalid;
              }
            }
            // The form shows the error and resets its timer; decoding resumes only after a
            // return_scan_result message.
            form.showError(errorMessage);
            form.resetTimerDeadline();
          }
        }
      }
    }
    else if ((what == R.id.return_scan_result) && (this.state == DecodeState.PAUSED))
    {
      this.state = DecodeState.DECODING;
      requestPreview();
    }
  }

  /**
   * States of the decode loop; see the state field for which transitions this class uses.
   */
  public enum DecodeState
  {
    DECODING, PAUSED, FINISHED
  }
}
