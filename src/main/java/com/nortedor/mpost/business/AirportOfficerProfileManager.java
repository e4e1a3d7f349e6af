/*
 * Keeps airport officer profiles in the local JSON store and caches the last one read in memory.
 * getOfficerProfile serves from that cache or the store. loadOfficerProfile refreshes from the
 * server, rewrites the picture reference to a local file name, stores the JSON and updates the
 * cache. Both load methods create a placeholder guardroom for the officer's current post when none
 * exists locally.
 */
package com.nortedor.mpost.business;

import android.content.Context;

import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.JSONStoreManager;
import com.nortedor.mpost.dataaccess.dom.GuardroomDAE;
import com.nortedor.mpost.remote.rest.Helper;
import com.nortedor.mpost.remote.rest.Server;
import com.nortedor.mpost.remote.rest.objectmodel.AirportOfficerPostRSE;
import com.nortedor.mpost.remote.rest.objectmodel.AirportOfficerProfileRSE;
import com.nortedor.shared.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class AirportOfficerProfileManager {
	private static final String JSONSTORE_TYPE = "AirportOfficerProfile";

	private AirportOfficerProfileManager() {
		
	}
	
	/**
	 * This is a one-entry cache: m_officerID names whose profile m_officerProfile holds. Both
	 * fields are set together and cleared together in clearCache.
	 */
	private static AirportOfficerProfileRSE m_officerProfile = null;
	private static String m_officerID = null;

	public static AirportOfficerProfileRSE getOfficerProfile(Context ctx, String officerID) {

		if (Tools.Strings.isEmpty(officerID)) return null;
		
		AirportOfficerProfileRSE ret = null;

		// A cache hit returns the held object without touching the store.
		if (officerID.equals(m_officerID)) {
			ret = m_officerProfile;
		} else {

			if (null != JSONStoreManager.get(JSONSTORE_TYPE, officerID)) {
				try {
					// A JSONException leaves ret null; only a successful parse replaces the cache,
					// so a bad stored entry keeps the previous officer cached.
					ret = Helper.AirportOfficerProfile.build(JSONStoreManager.get(JSONSTORE_TYPE, officerID));
				} catch (JSONException e) {

				}
				if (null != ret) {
					m_officerID = officerID;
					m_officerProfile = ret;
				}
			}

		}

		return ret;
	}

	public static AirportOfficerProfileRSE loadOfficerProfile(Context ctx, String officerID) {
		AirportOfficerProfileRSE ret = null;

		// The stored copy is cleared first. A failed or unparseable server fetch therefore leaves
		// no stored profile for this officer.
		JSONStoreManager.set(JSONSTORE_TYPE, officerID, null, false);
		JSONObject json = Server.getAirportOfficerProfile(ctx, officerID);

		if (null != json) {
			try {
				ret = Helper.AirportOfficerProfile.build(json);
			} catch (JSONException e) {

			}

			if (null != ret) {
				// This runs before storing, so the saved JSON holds the local file name (or null)
				// instead of the remote URL.
				updatePictureUrl(ctx, ret, json);

				JSONStoreManager.set(JSONSTORE_TYPE, officerID, json, true);
				ensureGuardroom(ctx, ret.CurrentPostID, ret.CurrentPostName);

				m_officerID = officerID;
				m_officerProfile = ret;
			}
		}

		return ret;
	}

	public static AirportOfficerPostRSE loadOfficerPost(Context ctx, String officerID) {
		AirportOfficerPostRSE ret = Server.getAirportOfficerPost(ctx, officerID);

		if (null != ret) {
			ensureGuardroom(ctx, ret.CurrentPostID, ret.CurrentPostName);
		}

		return ret;
	}

	public static void clearCache() {
		m_officerProfile = null;
		m_officerID = null;
	}

	private static void updatePictureUrl(Context ctx, AirportOfficerProfileRSE profile, JSONObject json) {

		String pictureUrl = null;

		// When the work file cannot be ensured, PictureUrl becomes null in both the object and the
		// JSON.
		if (FileManager.ensureAndPokeWorkFile(ctx, profile.PictureUrl)) {
			pictureUrl = Tools.URLs.getUriFilename(profile.PictureUrl);
		}

		profile.PictureUrl = pictureUrl;
		try {
			json.put("PictureUrl", pictureUrl);
		} catch (JSONException e) {

		}
	}

	/**
	 * Empty post IDs and existing guardrooms are left alone. Otherwise a guardroom keyed by the
	 * post ID is saved, with an empty name when postName is null.
	 */
	private static void ensureGuardroom(Context ctx, String postID, String postName) {
		if (Tools.Strings.isEmpty(postID)) return;

		GuardroomDAE guardroom = DataContext.FindObjectById(ctx, GuardroomDAE.class, postID);
		if (null != guardroom) return;

		guardroom = new GuardroomDAE(postID);
		guardroom.setName(Tools.Strings.emptyIfNull(postName));

		DataContext.SaveObject(ctx, guardroom, true);
	}

}
