/*
 * Replays a queued visitor check-out: the stored visit record with row id visitId is loaded and
 * its pictures are signed with the sync service one at a time. The signed references are saved
 * back to the record before anything is sent. The record's fields are then mapped into an Order2,
 * with one Quote per non-null response, and sent with checkOutVisit. On a successful receipt the
 * matching Visit, the added visit and their identifier rows are deleted locally. read and write
 * carry only the visit id, and the boolean from execute tells the queue whether the action is
 * finished.
 */
package com.nortedor.mpost.queued.action;

import app.db.DatabaseManager;
import app.model2.CachedBitmap;
import app.model2.FieldResponse;
import app.model4.Visit;
import app.model4.VisitAdded;
import app.model4.VisitAddedIdentifier;
import app.model4.VisitIdentifier;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore.Location2;
import app.util.DataStore.Order2;
import app.util.DataStore.Quote;
import app.util.DataStore.Receipt;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackPoint;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VisitorCheckOutQAE extends QueuedAction {
  /**
   * Row id of the locally stored visit record, and the only state written to and read from the
   * queue.
   */
  public long visitId;

  public VisitorCheckOutQAE() {
  }

  public VisitorCheckOutQAE(long visitId) {
    this.visitId = visitId;
  }

  @Override
  public final void read(ByteReader in) throws IOException {
    this.visitId = in.readLong();
  }

  @Override
  public final void write(ByteWriter out) {
    out.writeLong(this.visitId);
  }

  @Override
  public final boolean execute(Context context) {
    VisitAdded visitAdded = new VisitAdded();

    if (visitAdded.loadById(context, this.visitId)) {
      boolean allCachedSigned = true;
      boolean cacheUpdatedRequired = false;

      // Pictures without a stored reference are uploaded first; the check-out waits until all succeed.
      List<FieldResponse> areaMapElements = visitAdded.areaMapElements;
      if (areaMapElements != null) {
        for (FieldResponse areaMapElement : areaMapElements) {
          CachedBitmap cache = areaMapElement.picture;
          if (cache != null && cache.hasImageData()) {
            // An empty contentType marks a picture that is not yet signed. A signed picture keeps
            // the returned reference there, so a retried action skips pictures that succeeded
            // earlier.
            if (StringUtils.isEmpty(cache.contentType)) {
              String signatureData = ServiceLocator.syncInfo.signPayload("picture", cache.getFileExtension(), "Visitor", cache.data);

              if (!StringUtils.isEmpty(signatureData)) {
                cache.contentType = signatureData;
                cacheUpdatedRequired = true;
              } else {
                allCachedSigned = false;
                // Stops at the first failure; with allCachedSigned false no check-out is sent, and
                // the method returns false so the action stays queued.
                break;
              }
            }
          }
        }
      }

      // Saves the new references even when a later picture failed, so the next run resumes at the
      // first unsigned picture.
      if (cacheUpdatedRequired) {
        visitAdded.updateFromContext(context);
      }

      if (!allCachedSigned) {
        return false;
      }

      if (allCachedSigned) {
        Order2 order = new Order2();
        order.serverId = visitAdded.serverId;
        order.endDate = visitAdded.endDate;
        order.comment = visitAdded.comment;

        ArrayList<Quote> quotes = null;
        List<FieldResponse> responses = visitAdded.areaMapElements;
        if (responses != null && !responses.isEmpty()) {
          quotes = new ArrayList<>();

          for (FieldResponse response : responses) {
            Quote quote = null;
            if (response != null) {
              CachedBitmap cachedBitmap = response.picture;
              // For a response with picture data, the quote text carries the signed reference
              // instead of the response text.
              CachedBitmap bmp = cachedBitmap != null && cachedBitmap.hasImageData() ? response.picture : null;

              quote = new Quote();
              quote.name = response.name;
              quote.numberValue = response.numberValue;
              quote.text = bmp != null ? bmp.contentType : response.text;

              Location2 location2 = null;
              TrackPoint loc = response.location;
              if (loc != null) {
                location2 = new Location2();
                location2.latitude = loc.latitude;
                location2.longitude = loc.longitude;
                location2.time = loc.endTime;
              }

              quote.location = location2;
              quote.hasPicture = bmp != null ? bmp.hasData : false;
            }

            if (quote != null) {
              quotes.add(quote);
            }
          }
        }

        order.quotes = quotes;

        Receipt receipt = ServiceLocator.syncInfo.checkOutVisit(order);
        if (receipt != null) {
          if (receipt.success) {
            Visit visit = new Visit();

            // The server-side copy, found by serverId, goes first; its identifier rows are deleted
            // before the visit itself.
            if (visit.loadByStringId(context, visitAdded.serverId)) {
              String[] visitIdParams = new String[] { visit.id };
              DatabaseManager.deleteWhere(context, VisitIdentifier.class, "FK_Visit=?", visitIdParams);

              visit.deleteFromContext(context);
            }

            // Identifier rows point at the added visit through its rowId and are removed before
            // the record they refer to.
            String[] visitAddedParams = new String[] { String.valueOf(visitAdded.rowId) };
            DatabaseManager.deleteWhere(context, VisitAddedIdentifier.class, "FK_VisitAdded=?", visitAddedParams);

            visitAdded.deleteFromContext(context);
          }

          return true;
        } else {
          return false;
        }
      }
    }

    return true;
  }
}
