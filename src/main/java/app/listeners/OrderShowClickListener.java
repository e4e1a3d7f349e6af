/*
 * Handles three buttons on the order screen. Action 0 acknowledges the instruction named by the
 * "InstructionId" extra: it clears isNew, syncs with Acknowledge, hides the acknowledge bar and
 * shows a toast. Action 1 opens the PDF from the "mPost" cache directory, or, when online and the
 * file is missing, shows a wait dialog and starts a download. Any other action, when online, shows
 * the dialog and starts the video URL task. The screen's pdfTask and videoTask fields stop a
 * second tap from starting another task.
 */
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
          String instKey = orderShow.savedExtras.getString("InstructionId");
          if (instKey == null) {
              // A missing extra becomes an empty key instead of null.
              instKey = "";
          }

          SyncedEntity instruction = (InstructionEntity) MPostHelper.instantiateWithString(InstructionEntity.class, instKey);
          // When no instruction is built nothing changes and no toast shows.
          if (instruction != null) {
              ((InstructionRecord) instruction.entity).isNew = 0;
              instruction.sync(ItemAction.Acknowledge, false);
              orderShow.acknowledgeBar.setVisibility(View.GONE);
              Toast.makeText(orderShow, TranslationManager.getTranslation(StringIds.mpost_order_show_order_ack), Toast.LENGTH_LONG).show();
          }

          return;
      }
      case 1:
      {

          // The key is made file-name safe; a blank result, or no cache directory, makes the tap
          // do nothing.
          String key = StringUtils.sanitizeFileName(orderShow.pdfKey);
          if (!StringUtils.isBlank(key)) {
              File baseDir = FileCache.getOrCreateDirectory(orderShow, "mPost");
              if (baseDir != null) {
                  File file = new File(baseDir, key);

                  // A missing file is fetched only when isOnlineOrAlert returns true; otherwise
                  // the tap ends here.
                  if (!file.exists()) {
                      if (orderShow.isOnlineOrAlert()) {
                          // Any earlier dialog is dismissed first so only one is ever shown; the
                          // new one is indeterminate and cannot be cancelled.
                          if (orderShow.progressDialog != null) {
                              orderShow.progressDialog.dismiss();
                              orderShow.progressDialog = null;
                          }

                          orderShow.progressDialog = ProgressDialog.show(orderShow, null, TranslationManager.getTranslation(StringIds.mpost_please_wait), true, false);
                          // When a task already exists no new one starts, but the fresh dialog is
                          // still shown.
                          if (orderShow.pdfTask == null) {
                              // The download is given the unsanitized pdfKey together with the
                              // target file built from the sanitized name.
                              orderShow.pdfTask = new com.nortedor.mpost.ui2.frm_order_show.PdfDownloadTask(orderShow, orderShow.pdfKey, file);
                              orderShow.pdfTask.execute();
                          }

                          return;
                      }
                  } else {
                      orderShow.openPdf(file);
                  }
              }
          }
          return;
      }
      default:
      {
          if (orderShow.isOnlineOrAlert()) {
              if (orderShow.progressDialog != null) {
                  orderShow.progressDialog.dismiss();
                  orderShow.progressDialog = null;
              }

              orderShow.progressDialog = ProgressDialog.show(orderShow, null, TranslationManager.getTranslation(StringIds.mpost_please_wait), true, false);
              // Same guard as the PDF case: an existing videoTask means only the dialog is shown
              // again.
              if (orderShow.videoTask == null) {
                  com.nortedor.mpost.ui2.frm_order_show.VideoUrlTask task = new com.nortedor.mpost.ui2.frm_order_show.VideoUrlTask();
                  task.instructionKey = orderShow.videoKey;
                  task.activity = orderShow;
                  orderShow.videoTask = task;
                  task.execute();
              }
          }
          return;
      }
    }
  }
}
