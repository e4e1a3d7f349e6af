package com.nortedor.shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.nortedor.shared.Tools.Types.KeyValuePair;

/** The byte codec, compression and settings store that the server link and the managers rest on. */
@RunWith(RobolectricTestRunner.class)
public class SharedToolsTest {

	@Test
	public void writerAndReaderAgreeOnEveryValueTheServerLinkSends() throws Exception {
		Tools.Buffer.Writer writer = new Tools.Buffer.Writer(16);
		writer.putUInt(300);
		writer.putInt(-70000);
		writer.putNInt(null);
		writer.putNInt(-5);
		writer.putLong(-1234567890123L);
		writer.putNLong(42L);
		writer.putBool(true);
		writer.putNBool(null);
		writer.putString("Élève 42");
		writer.putBuffer(new byte[]{9, 8, 7}, 1, 2);
		writer.putDate(new Date(1500000000123L));
		writer.putNDouble(null);
		writer.putNFloat(2.5f);
		writer.addInt32(0x01020304);
		writer.addString16("gps");

		byte[] sent = writer.getBuffer();
		// unsigned varint, low seven bits first
		assertArrayEquals(new byte[]{(byte) 0xAC, 0x02}, Arrays.copyOf(sent, 2));
		assertEquals(sent.length, writer.getSize());

		Tools.Buffer.Reader reader = new Tools.Buffer.Reader(sent);
		assertEquals(300, reader.pullUInt());
		assertEquals(-70000, reader.pullInt());
		assertNull(reader.pullNInt());
		assertEquals(Integer.valueOf(-5), reader.pullNInt());
		assertEquals(-1234567890123L, reader.pullLong());
		assertEquals(Long.valueOf(42L), reader.pullNLong());
		assertTrue(reader.pullBool());
		assertNull(reader.pullNBool());
		assertEquals("Élève 42", reader.pullString());
		assertArrayEquals(new byte[]{8, 7}, reader.pullBuffer());
		assertEquals(new Date(1500000000123L), reader.pullDate());
		assertNull(reader.pullNDouble());
		assertEquals(Float.valueOf(2.5f), reader.pullNFloat());
		assertEquals(0x01020304, reader.peekInt32());
		assertEquals("gps", reader.peekString16());
		assertFalse(reader.hasMoreData());

		// the Base64 form the stored records use reads back the same bytes
		reader = new Tools.Buffer.Reader(writer.getB64());
		assertEquals(300, reader.pullUInt());
	}

	@Test
	public void gpsCoordinatesSurviveTheirOwnSerialization() throws Exception {
		IGPSManager.GPSCoordinates fix = new IGPSManager.GPSCoordinates(50.85, 4.35, new Date(1700000000000L), new Date(1700000005000L));
		fix.setSpeed(3.5f);

		IGPSManager.GPSCoordinates read = IGPSManager.GPSCoordinates.deserialize(fix.serialize());

		assertEquals(50.85, read.getLatitude(), 0);
		assertEquals(4.35, read.getLongitude(), 0);
		assertEquals(new Date(1700000005000L), read.getFixTime());
		assertNull(read.getBearing());
		assertEquals(Float.valueOf(3.5f), read.getSpeed());
	}

	@Test
	public void zlibFramesInflateBackAndBrokenOnesGiveNull() {
		byte[] data = new byte[2000];
		Arrays.fill(data, (byte) 'x');

		byte[] deflated = Tools.Compression.ZLib.deflate(data);

		assertTrue(deflated.length < data.length);
		assertArrayEquals(data, Tools.Compression.ZLib.inflate(deflated));
		assertNull(Tools.Compression.ZLib.inflate(Arrays.copyOf(deflated, deflated.length / 2)));
	}

	@Test
	public void configurationValuesOutliveTheManagerAndServerValuesMatchRegisteredNames() {
		Context context = RuntimeEnvironment.getApplication();
		Repository.setConfigurationManager(new ConfigurationManager("mPost_preferences"));
		ConfigurationManager manager = Repository.getConfigurationManager();
		manager.registerIntParameter("GPS_FREQUENCY");
		manager.registerBoolParameter("DISABLE_FILE_CHECK");
		manager.registerStringParameter("ServerHost");
		manager.registerConfigDefault("GPS_FREQUENCY", 5);

		assertEquals(5, manager.getInt(context, "GPS_FREQUENCY"));
		// names match whatever their case; booleans come as numbers
		manager.setValues(context, Arrays.asList(
				new KeyValuePair<>("gps_frequency", " 7 "),
				new KeyValuePair<>("DISABLE_FILE_CHECK", "1"),
				new KeyValuePair<>("ServerHost", "mpost.example")));

		ConfigurationManager reopened = new ConfigurationManager("mPost_preferences");
		reopened.registerIntParameter("GPS_FREQUENCY");
		assertEquals(7, reopened.getInt(context, "GPS_FREQUENCY"));
		assertTrue(reopened.getBoolean(context, "DISABLE_FILE_CHECK"));
		assertEquals("mpost.example", reopened.getString(context, "ServerHost"));
		KeyValuePair<String, String> reported = reopened.getStringValues(context).iterator().next();
		assertEquals("GPS_FREQUENCY", reported.getKey());
		assertEquals("7", reported.getValue());
	}
}
