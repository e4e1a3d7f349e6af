package app.listeners;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.nortedor.mpost.ui2.frm_order_show;

import java.io.File;

import app.bus.MPostHelper;
import app.ids.StringIds;
import app.model2.InstructionEntity;
import app.model4.InstructionRecord;
import app.sync.FileCache;
import app.sync.ItemAction;
import app.sync.SyncedEntity;
import app.sync.TranslationManager;
import app.util.StringUtils;

/**
 * Handles acknowledging an order, opening its PDF and playing its video. Action 0, action 1 and
 * any other value select them in that order.
 */
public final class OrderShowClickListener implements android.view.View.OnClickListener {
  public final int action;
  public final frm_order_show orderShow;

  public OrderShowClickListener(frm_order_show orderShow, int action) {
    this.action = action;
    this.orderShow = orderShow;
  }

  @Override
  public final void onClick(View view) {
    switch (action) {
      case 0:
      {
          frm_order_show f = orderShow;
          String instKey = f.savedExtras.getString("InstructionId");
          // A missing InstructionId is looked up as "" rather than null.
          if (instKey == null) {
              instKey = "";
          }

          SyncedEntity instruction = (InstructionEntity) MPostHelper.instantiateWithString(InstructionEntity.class, instKey);
          if (instruction != null) {
              ((InstructionRecord) instruction.entity).isNew = 0;
              instruction.sync(ItemAction.Acknowledge, false);
              f.acknowledgeBar.setVisibility(View.GONE);
              Toast.makeText(f, TranslationManager.getTranslation(StringIds.mpost_order_show_order_ack), Toast.LENGTH_LONG).show();
          }

          return;
      }
      case 1:
      {
          frm_order_show f = orderShow;

          // The sanitized key names the local file, but the download task is still given the raw
          // pdfKey.
          String key = StringUtils.sanitizeFileName(f.pdfKey);
          if (!StringUtils.isBlank(key)) {
              File baseDir = FileCache.getOrCreateDirectory(f, "mPost");
              if (baseDir != null) {
                  File file = new File(baseDir, key);

                  // A cached file opens directly. A missing file is downloaded only when online,
                  // and nothing happens here when offline.
                  if (!file.exists()) {
                      if (f.isOnlineOrAlert()) {
                          // Any earlier progress dialog is dismissed first, so only one is ever
                          // held in progressDialog.
                          if (f.progressDialog != null) {
                              f.progressDialog.dismiss();
                              f.progressDialog = null;
                          }

                          f.progressDialog = ProgressDialog.show(f, null, TranslationManager.getTranslation(StringIds.mpost_please_wait), true, false);
                          // A new download starts only when no task is stored. Repeated taps show
                          // the dialog again but do not start a second download.
                          if (f.pdfTask == null) {
                              f.pdfTask = new com.nortedor.mpost.ui2.frm_order_show.PdfDownloadTask(f, f.pdfKey, file);
                              f.pdfTask.execute();
                          }

                          return;
                      }
                  } else {
                      f.openPdf(file);
                  }
              }
          }
          return;
      }
      default:
      {
          frm_order_show f = orderShow;
          if (f.isOnlineOrAlert()) {
              if (f.progressDialog != null) {
                  f.progressDialog.dismiss();
                  f.progressDialog = null;
              }

              f.progressDialog = ProgressDialog.show(f, null, TranslationManager.getTranslation(StringIds.mpost_please_wait), true, false);
              // As with the PDF, a video URL task starts only if none is already stored on the
              // activity.
              if (f.videoTask == null) {
                  com.nortedor.mpost.ui2.frm_order_show.VideoUrlTask task = new com.nortedor.mpost.ui2.frm_order_show.VideoUrlTask();
                  task.instructionKey = f.videoKey;
                  task.activity = f;
                  f.videoTask = task;
                  task.execute();
              }
          }
          return;
      }
    }
  }
}
