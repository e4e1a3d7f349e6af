/*
 * Shows a visitor's name, company and photo before check-in for the Person whose id arrives in the
 * PersonID extra, and closes at once if that person cannot be loaded. bindPerson fills the views.
 * When the photo is not in FileCache, it starts a PhotoLoadTask, which fetches the file in the
 * background and calls bindPerson again on success. The button opens the check-in screen with the
 * person's id as VisitorID and then closes this screen.
 */
package com.nortedor.mpost.ui2;

import app.model4.Person;
import app.model4.PersonCompany;

import app.sync.AppBootstrap;
import app.sync.FileCache;
import app.sync.FormSyncHelper;

import app.util.StringUtils;
import app.listeners.StatusBarActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.mpost.R;

public class frm_visitor_precheckin extends StatusBarActivity {

	public Person person;
	public Bitmap photo;
	public TextView nameView;
	public TextView detailView;
	public View photoContainer;
	public ImageView photoView;
	public View placeholderView;
	public View sectionView;
	/**
	 * bindPerson cancels any earlier task before starting a new one, and onDestroy cancels the
	 * current one, so at most one download runs.
	 */
	public PhotoLoadTask loadTask;

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.frm_visitor_precheckin);
		super.onCreate(savedInstanceState);
		setStatusText("");

		sectionView = this.findViewById(R.id.layout_section);
		View tableButton = this.findViewById(R.id.btn_table);

		photoContainer = this.findViewById(R.id.layout_photo);
		photoView = (ImageView) this.findViewById(R.id.image_photo);
		placeholderView = this.findViewById(R.id.image_placeholder);
		nameView = (TextView) this.findViewById(R.id.text_visitor);
		detailView = (TextView) this.findViewById(R.id.text_company);

		// Abre frm_visitor_checkin con el visitante y cierra esta pantalla
		tableButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (person != null) {
					Intent checkinIntent = new Intent(frm_visitor_precheckin.this, frm_visitor_checkin.class);
					checkinIntent.putExtra("VisitorID", person.id);
					frm_visitor_precheckin.this.startActivity(checkinIntent);
				}
				// The screen closes even when no person is set.
				frm_visitor_precheckin.this.finish();
			}
		});

		String personId = this.savedExtras.getString("PersonID");
		person = !StringUtils.isBlank(personId) ? new Person() : null;
		if (person != null && !person.loadByStringId(this, personId)) {
			person = null;
		}

		if (person == null) {
			finish();
		} else {
			// The section is shown only when FormSyncHelper.listActiveUsers returns at least one
			// entry.
			boolean showSection = !FormSyncHelper.listActiveUsers().isEmpty();
			sectionView.setVisibility(showSection ? View.VISIBLE : View.GONE);
			bindPerson();
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			// Cancelling the task keeps its onPostExecute from running, so a late download does
			// not bind into a destroyed screen.
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	public final void onPopupClick(View anchor) {
		finish();
	}

	@Override
	public final boolean isVisitorCheckinScreen() {
		return true;
	}

	public final void bindPerson() {
		nameView.setText(StringUtils.join(person.firstName, person.lastName, " "));
		Long compId = person.personCompanyId;
		PersonCompany company = compId != null ? new PersonCompany() : null;
		// A null personCompanyId, or a company that fails to load, leaves the company line hidden.
		String companyName = company != null && company.loadById(AppBootstrap.appContext, compId) ? company.name : null;
		detailView.setText(companyName);
		detailView.setVisibility(StringUtils.isBlank(companyName) ? View.GONE : View.VISIBLE);

		// A photo kept from an earlier call is reused without reading the cache.
		if (photo != null) {
			placeholderView.setVisibility(View.GONE);
			photoContainer.setVisibility(View.VISIBLE);
		} else {
			String imgUrl = person.pictureUrl;
			if (StringUtils.isBlank(imgUrl)) {
				photoContainer.setVisibility(View.GONE);
			} else {
				// The cache file name comes from the URL through StringUtils.toFileName. A null
				// result shows the placeholder and starts the download.
				photo = FileCache.loadPostBitmap(this, StringUtils.toFileName(imgUrl));
				placeholderView.setVisibility(photo != null ? View.GONE : View.VISIBLE);
				if (photo == null) {
					if (loadTask != null) {
						loadTask.cancel(true);
						loadTask = null;
					}
					PhotoLoadTask task = new PhotoLoadTask();
					task.activity = this;
					task.imagePath = imgUrl;
					loadTask = task;
					task.execute(new Void[0]);
				}
				photoContainer.setVisibility(View.VISIBLE);
			}
		}

		if (photo != null) {
			photoView.setImageBitmap(photo);
		} else {
			photoView.setImageResource(R.drawable.custom_icon_user);
		}
	}

	public static final class PhotoLoadTask extends AsyncTask<Void, Void, Void> {

		public frm_visitor_precheckin activity;
		public String imagePath;
		public boolean loaded;

		@Override
		public final Void doInBackground(Void[] params) {
			this.loaded = FileCache.ensurePostFile(this.activity, this.imagePath);
			return null;
		}

		@Override
		public final void onPostExecute(Void result) {
			// A failed download leaves the placeholder shown and starts no retry.
			if (!this.loaded) return;
			frm_visitor_precheckin currentActivity = this.activity;
			// Cleared before bindPerson so that call does not cancel this finished task; on this
			// second pass bindPerson reads the newly cached file.
			currentActivity.loadTask = null;
			currentActivity.bindPerson();
		}
	}
}
