/*
 * Shows, records or downloads one video attached to a record and writes the result back to that
 * record. onCreate decides which holder owns the video from the launch extras and loads its
 * current media. refreshVideo plays the cached file, or starts a LoadVideoTask that copies it from
 * S3 into the "mPost" cache directory and calls refreshVideo again when done. Recording goes
 * through CustomVideoCaptureActivity; onActivityResult renames the capture after its new record
 * key and calls saveMedia to link it to the holder. The loadTask field is shared with the task,
 * which is detached on exit and handed over across configuration changes.
 */
package com.nortedor.mpost.ui2;

import app.model2.InspectionItem;
import app.model2.MediaFile;
import app.model2.MediaRecord;
import app.model2.MediaType;
import app.model2.Answer;
import app.model2.EventState;
import app.model2.EventSubForm;
import app.model2.FormItem;
import app.model2.Report;

import app.model4.AWSFile;
import app.model4.EventFieldValue;
import app.model4.RoundIncidentOccurrence;
import app.model4.StripCheckedRecord;

import app.auth.CredentialPair;
import app.auth.CredentialStore;

import app.sync.AppBootstrap;
import app.sync.FileCache;
import app.sync.KeyedMutex;
import app.sync.ReportManager;

import app.util.DeviceUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.bus.MPostHelper;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.MediaController;
import android.widget.VideoView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.RegionUtils;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.nortedor.mpost.R;
import com.nortedor.mpost.queued.action.SendTourCheckpointReportQAE;
import com.nortedor.mpost.ui.CustomVideoCaptureActivity;

import java.io.File;
import java.io.FileOutputStream;

public class frm_media_video extends StatusBarActivity {

	public static final int UNSET = 0;
	
	@Override
	public final void onPopupClick(View view) {
		onBackPressed();
	}
	
	/**
	 * Set after a recording has been stored; while true, saveMedia on an awsFileHolder deletes the
	 * media it replaces. Carried through the "Updated" state key.
	 */
	public boolean updated;
	/**
	 * Read from the "IsLocked" extra: a locked screen plays the video automatically and hides
	 * recording, discarding and the GDPR panel.
	 */
	public boolean locked;
	
	/**
	 * The video currently shown; null until one is loaded from a holder or recorded. saveMedia
	 * writes its record key into whichever holder is set.
	 */
	public MediaFile mediaItem;
	public EventState eventOccurrenceHolder;
	public Answer eventFieldHolder;
	public EventSubForm eventGroup;
	public InspectionItem stripCheckedHolder;
	public Report roundIncidentHolder;
	public MediaRecord awsFileHolder;

	public View gdprPanel;
	public CheckBox gdprCheckBox;
	
	/**
	 * The running download, or null. A non-null value stops refreshVideo from starting a second
	 * one.
	 */
	public LoadVideoTask loadTask;
	
	public View recordButton;
	public View discardButton;
	public VideoView videoView;
	public View placeholderView;
	public View progressView;
	public View retryView;

	/**
	 * With reload false a missing file shows the retry view instead of downloading; LoadVideoTask
	 * passes false so a failed download ends on retry rather than looping. Does nothing while
	 * mediaItem is null.
	 */
	public final void refreshVideo(boolean reload) {
		if (mediaItem != null) {
			boolean exists = false;
			String fileName = mediaItem.getFileName();
			if (!StringUtils.isBlank(fileName)) {
				File file = new File(FileCache.getOrCreateDirectory(this, "mPost"), fileName);
				exists = file.exists();
			}
			if (exists) {
				videoView.setVisibility(View.VISIBLE);
				placeholderView.setVisibility(View.GONE);
				String path = null;
				if (mediaItem != null) {
					File directory = FileCache.getOrCreateDirectory(this, "mPost");
					if (directory != null) {
						// Joins the directory and the stored file name with "/", e.g. "<dir>" and
						// "abc.mp4" give "<dir>/abc.mp4".
						path = StringUtils.joinPath(directory.getAbsolutePath(), mediaItem.getFileName(), "/");
					}
				}
				videoView.setVideoPath(path);
				videoView.setBackgroundColor(Color.TRANSPARENT);
				// A locked screen is a viewer, so playback starts at once; otherwise the user
				// starts it through the MediaController.
				if (locked) {
					videoView.start();
				}
			} else {
				videoView.setVisibility(View.GONE);
				placeholderView.setVisibility(View.VISIBLE);
				if (reload) {
					progressView.setVisibility(View.VISIBLE);
					retryView.setVisibility(View.GONE);
					MediaFile mediaItem = this.mediaItem;
					// If a task is already running (for example one retained across a rotation),
					// only the progress view is shown and that task's onPostExecute will refresh.
					if (loadTask == null) {
						LoadVideoTask task = new LoadVideoTask();
						task.activity = this;
						task.mediaItem = mediaItem;
						(loadTask = task).execute();
					}
				} else {
					progressView.setVisibility(View.GONE);
					retryView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Downloads the remote video into the cache directory, naming the file after the sanitized
	 * remote URL. The owning activity clears the activity field when it closes or is destroyed other
	 * than for a recreation, so onPostExecute only refreshes a live screen.
	 */
	public static final class LoadVideoTask extends AsyncTask<Void, Void, Void> {
		public MediaFile mediaItem;
		public frm_media_video activity;
		@Override
		public final Void doInBackground(Void... param) {
			MediaFile mediaItem = this.mediaItem;
			if (mediaItem != null) {
				frm_media_video activity = this.activity;
				String remoteUrl = mediaItem.getRemoteUrl();
				File directory = FileCache.getOrCreateDirectory(activity, "mPost");
				// The cached copy is named after the last part of the remote URL, so each remote
				// object maps to one cache file.
				String name = StringUtils.fileNameOf(remoteUrl);
				if (!StringUtils.isBlank(name) && (directory != null)) {
					File cache = new File(directory, name);
					if (cache.exists()) {
						// On a cache hit the file is only touched, so its modification time
						// records recent use.
						cache.setLastModified(System.currentTimeMillis());
					} else {
						String message = "Loading from AWS " + (remoteUrl != null ? remoteUrl : "");
						ServiceLocator.syncInfo.log(message);
						try {
							CredentialPair value = CredentialStore.getCredentials();
							if (value != null) {
								if (activity != null) {
									// The S3 object key is the remote URL itself, read from the
									// bucket named by the "AWSVideoBucket" setting.
									String bucket = ServiceLocator.persistentConfig.readString(activity, "AWSVideoBucket");
									AmazonS3Client client = null;
									String regionCode = ServiceLocator.persistentConfig.readString(activity, "AwsRegion");
									Region region = RegionUtils.getRegion(regionCode);
									BasicAWSCredentials credentials = new BasicAWSCredentials((String) value.first, (String) value.second);
									// Falls back to US_EAST_1 when the configured region code is
									// missing or unknown; an "AwsS3Endpoint" setting, if set, then
									// overrides the endpoint.
									client = new AmazonS3Client(credentials, region != null ? region : RegionUtils.getRegion(Regions.US_EAST_1.getName()));
									String endpoint = ServiceLocator.persistentConfig.readString(activity, "AwsS3Endpoint");
									if (!StringUtils.isNullOrEmpty(endpoint)) client.setEndpoint(endpoint);
									S3ObjectInputStream ios = client.getObject(bucket, remoteUrl).getObjectContent();
									FileOutputStream fos = new FileOutputStream(cache);
									try {
										byte[] buffer = new byte[4096];
										while (true) {
											int read = ios.read(buffer);
											// read returns -1 at end of stream, which ends the
											// copy.
											if (read <= 0) {
												break;
											}
											fos.write(buffer, 0, read);
										}
										fos.flush();
									} finally {
										fos.close();
										ios.close();
									}
								}
							}
						} catch (Exception error) {
							// Removing the partial file on any failure keeps refreshVideo from
							// treating a broken download as present.
							cache.delete();
						}
					}
				}
			}
			return null;
		}
		@Override
		public final void onPostExecute(Void param) {
			// Null when the screen closed or is between a recreation and its onCreate; the refresh
			// is then skipped and the new activity picks up the file itself.
			frm_media_video activity = this.activity;
			if (activity != null) {
				activity.loadTask = null;
				activity.refreshVideo(false);
			}
		}
	}

	/**
	 * Request code 0 is what onActivityResult checks for a finished recording.
	 */
	public final void launchCamera() {
		try {
			startActivityForResult(new Intent(this, CustomVideoCaptureActivity.class), 0);
		} catch (Exception error) {
			AppBootstrap.getLogger().warning(error.toString());
		}
	}

	/**
	 * The GDPR checkbox is copied into the media entity first. Then only the first non-null holder
	 * is updated, in the order awsFileHolder, stripCheckedHolder, roundIncidentHolder,
	 * eventFieldHolder. intentional marks a user save: it queues the checkpoint upload or clears
	 * the event field's value.
	 */
	public final void saveMedia(boolean intentional) {
		if (mediaItem != null) {
			AWSFile entity = (AWSFile) mediaItem.entity;
			boolean checked = gdprCheckBox.isChecked();
			entity.extraFlag = checked;
		}
		if (awsFileHolder != null) {
			if (updated && (awsFileHolder.media != null) && (awsFileHolder.media != mediaItem)) {
				MediaFile prev = awsFileHolder.media;
				prev.delete();
			}
			// The awsFileHolder is only changed in memory here; it reaches the caller through
			// saved state.
			awsFileHolder.media = mediaItem;
			return;
		}
		if (stripCheckedHolder != null) {
			String id = stripCheckedHolder.getRecordKey();
			// The keyed lock serialises writes to the same strip record, and the record is re-read
			// inside it so the media link is applied to its latest stored state.
			Object lock = KeyedMutex.acquire("StripChecked", id);
			try { synchronized (lock) {
				stripCheckedHolder = MPostHelper.instantiateWithString(InspectionItem.class, id);
				if (stripCheckedHolder != null) {
					stripCheckedHolder.inspection = mediaItem;
					StripCheckedRecord record = (StripCheckedRecord) stripCheckedHolder.entity;
					record.seventhNote = mediaItem != null ? mediaItem.getRecordKey() : null;
					stripCheckedHolder.save();
					if (intentional) {
						// Records with sequence 5 are saved but no SendTourCheckpointReportQAE
						// upload is queued for them.
						if (stripCheckedHolder.getSequence() != 5) {
							MPostHelper.requestUpload(new SendTourCheckpointReportQAE(id));
						}
					}
				}
			}} finally {
				KeyedMutex.release("StripChecked", id);
			}
			return;
		}
		if (roundIncidentHolder != null) {
			roundIncidentHolder.inspection = mediaItem;
			RoundIncidentOccurrence record = (RoundIncidentOccurrence) roundIncidentHolder.entity;
			record.videoFileId = mediaItem != null ? mediaItem.getRecordKey() : null;
			roundIncidentHolder.save();
			return;
		}
		if (eventFieldHolder != null) {
			eventFieldHolder.gpsElement = mediaItem;
			EventFieldValue record = (EventFieldValue) eventFieldHolder.entity;
			record.label = mediaItem != null ? mediaItem.getRecordKey() : null;
			if (intentional)
				eventFieldHolder.clearValue();
			// A blank record key means the value was created by getOrCreateValue in onCreate and
			// not stored yet, so it is added to the occurrence's values before saving.
			if (StringUtils.isBlank(eventFieldHolder.getRecordKey())) {
				eventOccurrenceHolder.getValues(eventGroup).add(eventFieldHolder);
			}
			eventFieldHolder.save();
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture closes the screen only when there is no video yet, such as the first
		// recording launched from onCreate; an existing video stays shown.
		if (resultCode != RESULT_OK) {
			if (mediaItem == null) {
				finish();
			}
			return;
		}
		if (requestCode == 0) {
			File newFile = null;
			try {
				newFile = new File(data.getStringExtra("VideoFilename"));
			} catch (Exception error) {
				AppBootstrap.getLogger().warning(error.toString());
			}
			if ((newFile != null) && newFile.exists()) {
				// The type is fixed to video, so the switch below yields "video".
				MediaType type = MediaType.video;
				MediaFile media = new MediaFile();
				String typeName;
				switch (type) {
				case video:
					typeName = "video";
					break;
				case audio:
					typeName = "audio";
					break;
				default:
					typeName = null;
					break;
				}
				((AWSFile) media.entity).type = typeName;
				((AWSFile) media.entity).localeFilename = newFile.getName();
				// The first save gives the media its record key, which is then used as the file
				// name, e.g. capture "clip.mp4" with key "abc" becomes "abc.mp4" in the "mPost"
				// directory.
				media.save();
				String oldName = newFile.getName();
				int index = oldName.lastIndexOf('.');
				String extension = index >= 0 ? oldName.substring(index) : "";
				String fileName = media.getRecordKey() + extension;
				File uploadDir = FileCache.getOrCreateDirectory(this, "mPost");
				File renamed = new File(uploadDir, fileName);
				boolean success = newFile.renameTo(renamed);
				if (success) {
					((AWSFile) media.entity).localeFilename = fileName;
					media.save();
				} else {
					// If the rename fails the new record is deleted and mediaItem becomes null, so
					// saveMedia then clears the holder's media link.
					media.delete();
					media = null;
				}
				mediaItem = media;
				if (mediaItem != null) {
					File directory = FileCache.getOrCreateDirectory(this, "mPost");
					videoView.setVideoPath(directory != null ? StringUtils.joinPath(directory.getAbsolutePath(), mediaItem.getFileName(), "/") : null);
					videoView.setBackgroundColor(Color.TRANSPARENT);
					videoView.start();
				}
				// A new recording starts with the GDPR box unchecked, and saveMedia(false) stores
				// the link without queuing an upload.
				gdprCheckBox.setChecked(false);
				saveMedia(false);
				updated = true;
			}
		}
	}

	/**
	 * Index 0 saves, 1 and 3 record, 2 cancels and 4 retries the download; these match the
	 * listeners set in onCreate.
	 */
	private View.OnClickListener newClickListener(final long buttonIndex) {
		return new View.OnClickListener() {
			@Override public void onClick(View button) {
				switch ((int) buttonIndex) {
				case 0:
					setResult(RESULT_OK);
					finish();
					break;
				case 1:
					launchCamera();
					break;
				case 2:
					setResult(RESULT_CANCELED);
					finish();
					break;
				case 3:
					launchCamera();
					break;
				case 4:
					refreshVideo(true);
					break;
				}
			}
		};
	}

	@Override
	public final void onBackPressed() {
		// onBackPressed, onStop while finishing and onDestroy other than for a recreation cancel and
		// detach the download so it no longer refers to this activity. cancel(false) does not
		// interrupt a copy in progress.
		if (loadTask != null) {
			loadTask.cancel(false);
			loadTask.activity = null;
			loadTask = null;
		}
		super.onBackPressed();
	}

	@Override
	public final void onDestroy() {
		// A configuration change keeps the task, since onRetainCustomNonConfigurationInstance has
		// handed it to the next instance.
		if (loadTask != null && !isChangingConfigurations()) {
			loadTask.cancel(false);
			loadTask.activity = null;
			loadTask = null;
		}
		super.onDestroy();
	}

	@Override
	public final void onStop() {
		if (loadTask != null && isFinishing()) {
			loadTask.cancel(false);
			loadTask.activity = null;
			loadTask = null;
		}
		super.onStop();
	}

	@Override
	public final Object onRetainCustomNonConfigurationInstance() {
		// The task is detached so it holds no reference to this instance; onCreate of the
		// recreated activity reattaches it through getLastCustomNonConfigurationInstance.
		LoadVideoTask retainedTask = loadTask;
		if (retainedTask != null) {
			retainedTask.activity = null;
		}
		return retainedTask;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frm_media_audio);
		super.onCreate(savedInstanceState);
		setStatusResource(StringIds.mpost_media_video_title);
		featureFlags.reset();
		recordButton = findViewById(R.id.button_record);
		View saveButton = findViewById(R.id.button_save);
		discardButton = findViewById(R.id.button_discard);
		View cancelButton = findViewById(R.id.button_cancel);
		View retakeButton = findViewById(R.id.button_retake);
		saveButton.setOnClickListener(newClickListener(0));
		recordButton.setOnClickListener(newClickListener(1));
		cancelButton.setOnClickListener(newClickListener(2));
		retakeButton.setOnClickListener(newClickListener(3));
		gdprPanel = findViewById(R.id.gdpr_panel);
		gdprCheckBox = (CheckBox) findViewById(R.id.check_gdpr);
		videoView = (VideoView) findViewById(R.id.layout_inner);
		placeholderView = findViewById(R.id.layout_center);
		progressView = findViewById(R.id.layout_progress);
		retryView = findViewById(R.id.layout_retry);
		retryView.setOnClickListener(newClickListener(4));
		MediaController controller = new MediaController(this);
		controller.setMediaPlayer(videoView);
		videoView.setMediaController(controller);
		loadTask = (LoadVideoTask) getLastCustomNonConfigurationInstance();
		if (loadTask != null) {
			loadTask.activity = this;
		}
		Bundle intent = savedExtras;
		locked = intent.getBoolean("IsLocked");
		updated = intent.getBoolean("Updated", false);
		// The holder is chosen by the first extra that resolves, in the order AwsFileHolder,
		// StripCheckedId, RoundIncidentOccurrenceId, then EventOccurrenceId with EventGroupId and
		// EventFieldId.
		awsFileHolder = MediaRecord.parse(intent.getByteArray("AwsFileHolder"));
		if (awsFileHolder != null) {
			mediaItem = awsFileHolder.media;
		} else {
			String stripItemId = intent.getString("StripCheckedId");
			stripCheckedHolder = stripItemId != null ? MPostHelper.instantiateWithString(InspectionItem.class, stripItemId) : null;
			if (stripCheckedHolder != null) {
				mediaItem = (MediaFile) stripCheckedHolder.getInspection();
			} else {
				String roundIncidentId = intent.getString("RoundIncidentOccurrenceId");
				roundIncidentHolder = roundIncidentId != null ? MPostHelper.instantiateWithString(Report.class, roundIncidentId) : null;
				if (roundIncidentHolder != null) {
					mediaItem = (MediaFile) roundIncidentHolder.getInspection();
				} else {
					String occurrenceId = intent.getString("EventOccurrenceId");
					eventOccurrenceHolder = ReportManager.openReport(occurrenceId);
					if (eventOccurrenceHolder != null) {
						String groupId = intent.getString("EventGroupId");
						eventGroup = (EventSubForm) eventOccurrenceHolder.findSubForm(groupId);
						String fieldId = intent.getString("EventFieldId");
						FormItem field = (FormItem) EventState.findField(eventGroup, fieldId);
						eventFieldHolder = eventOccurrenceHolder.getOrCreateValue(eventGroup, field);
						mediaItem = (MediaFile) eventFieldHolder.getGpsElement();
					}
				}
			}
		}
		boolean checked;
		// After a recreation the checkbox keeps what the user set; on first start it is taken from
		// the media's uploaded state, and is unchecked with no media.
		if (savedInstanceState != null) {
			checked = savedInstanceState.getBoolean("IsGdprPersonal");
		} else {
			checked = mediaItem != null ? mediaItem.isUploaded() : false;
		}
		gdprCheckBox.setChecked(checked);
		boolean showPanel = ServiceLocator.persistentConfig.hasKey(this, "MUST_COMPLY_TO_GDPR");
		// The GDPR panel is shown only when unlocked and the "MUST_COMPLY_TO_GDPR" setting exists.
		gdprPanel.setVisibility((locked || !showPanel) ? View.GONE : View.VISIBLE);
		recordButton.setVisibility(!locked ? View.VISIBLE : View.GONE);
		discardButton.setVisibility(!locked ? View.VISIBLE : View.GONE);
		if (mediaItem != null) {
			// A recreated screen downloads again only when a retained task exists; otherwise a
			// missing file shows the retry view.
			boolean reload = (savedInstanceState == null) || (loadTask != null);
			refreshVideo(reload);
		} else {
			if (!locked) {
				placeholderView.setVisibility(View.GONE);
				String camera = android.Manifest.permission.CAMERA;
				String record = android.Manifest.permission.RECORD_AUDIO;
				// When the call returns true the camera opens now; otherwise
				// onRequestPermissionsResult with code 0 continues.
				if (DeviceUtils.Permissions.requestPermissions(this, new String[]{ camera, record }, 0)) {
					launchCamera();
				}
			} else {
				// A locked screen with no video has nothing to show, so it closes.
				finish();
			}
		}
	}

	@Override
	public final void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
		if (code == 0) {
			// Declining either camera or audio permission closes the screen.
			if (DeviceUtils.Permissions.allGranted(results)) {
				launchCamera();
			} else {
				finish();
			}
		} else {
			super.onRequestPermissionsResult(code, permissions, results);
		}
	}

	/**
	 * "IsGdprPersonal" is read back in onCreate; "AwsFileHolder" and "Updated" hold the in-memory
	 * holder and the updated flag.
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (awsFileHolder != null) {
			outState.putByteArray("AwsFileHolder", awsFileHolder.toBytes());
		}
		outState.putBoolean("Updated", updated);
		outState.putBoolean("IsGdprPersonal", gdprCheckBox.isChecked());
	}

}
