/*
 * Pairs a file descriptor with a personal-data flag and round-trips both through a byte buffer, as
 * a nested file buffer followed by a boolean.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.Tools;

import java.io.IOException;

public class MediaFileBSO
{
	public MediaFileBSO(FileDescriptorBSO p_file, boolean p_gdprPersonnal)
	{
		m_file = p_file;
		m_isGdprPersonal = p_gdprPersonnal;
	}

	private FileDescriptorBSO m_file;
	public FileDescriptorBSO getFile()
	{
		return m_file;
	}

	private boolean m_isGdprPersonal;
	public boolean isGdprPersonal()
	{
		return m_isGdprPersonal;
	}

	public static MediaFileBSO buildFromBuffer(byte[] p_buffer)
	{
		MediaFileBSO result = null;
		Tools.Buffer.Reader reader = new Tools.Buffer.Reader(p_buffer);

		// Null comes back for a buffer with no data, or when either read fails.
		if (reader.hasMoreData())
		{
			try
			{
				FileDescriptorBSO file = FileDescriptorBSO.buildFromBuffer(reader.pullBuffer());
				boolean gdprPersonnal = reader.pullBool();

				result = new MediaFileBSO(file, gdprPersonnal);
			}
			catch (IOException e)
			{

			}
		}

		return result;
	}

	public byte[] serializeAsBuffer()
	{
		Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

		// The file slot is written in every case, passing null when there is no file, so the
		// boolean stays second as buildFromBuffer expects.
		writer.putBuffer(m_file != null ? m_file.serializeAsBuffer() : null);
		writer.putBool(m_isGdprPersonal);

		return writer.getBuffer();
	}
}
