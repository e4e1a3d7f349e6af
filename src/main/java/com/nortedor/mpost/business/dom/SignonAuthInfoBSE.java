package com.nortedor.mpost.business.dom;

import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Tools;

import java.util.Date;

/**
 * The signed-on user's credentials and profile, kept together so they can be stored as one buffer
 * and restored later.
 */
public class SignonAuthInfoBSE
{
	public String UserPassword;
	public String UserID;
	public String UserLogin;
	public String UserFirstname;
	public String UserLastname;
	public String UserRoleID;
	public String UserLanguageID;
	public byte[] UserPasswordHash;
	public String AuthenticationToken;
	public boolean PasswordMustBeChanged;
	public Date PasswordLastChanged;

	private SignonAuthInfoBSE()
	{}

	/**
	 * Create a new SignonAuthInfo object from parameters.
	 * @param enteredPassword Plain text password of the user signing-on.
	 * @param result Authentication result returned from the common auth. core.
	 */
	public SignonAuthInfoBSE(String enteredPassword, IMobileGuardManager.AuthenticateResult result)
	{
		this.UserPassword = enteredPassword;

		// With a null result, only the entered password is set. The other fields keep their
		// defaults (null, false).
		if(result != null)
		{
			this.UserID					= result.UserID;
			this.UserLogin				= result.UserLogin;
			this.UserFirstname			= result.UserFirstname;
			this.UserLastname			= result.UserLastname;
			this.UserRoleID				= result.UserRoleID;
			this.UserLanguageID			= result.UserLanguageID;
			this.UserPasswordHash		= result.UserPasswordHash;
			this.AuthenticationToken	= result.AuthenticationToken;

			this.PasswordMustBeChanged	= result.PasswordMustBeChanged;
			this.PasswordLastChanged	= result.PasswordLastChanged;
		}
	}

	/**
	 * Serialize this object into byte[].
	 * @return Byte array representing this object.
	 */
	public byte[] serializeAsBuffer()
	{
		// The field order here is the buffer format. buildFromBuffer reads the same fields in the
		// same order, so add or move fields in both places together.
		Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
		writer.putString(UserPassword);
		writer.putString(UserID);
		writer.putString(UserLogin);
		writer.putString(UserFirstname);
		writer.putString(UserLastname);
		writer.putString(UserRoleID);
		writer.putString(UserLanguageID);
		writer.putBuffer(UserPasswordHash);
		writer.putString(AuthenticationToken);
		writer.addBoolean(PasswordMustBeChanged);
		// The last-change date is written as POSIX time through putInt.
		writer.putInt(Tools.Dates.getPosix(PasswordLastChanged));

		return writer.getBuffer();
	}

	/**
	 * Deserialize an SignonAuthInfo object from a byte array.
	 * @param remoteConfig Buffer representing the serialized object.
	 * @return An SignonAuthInfo object on success, null on error.
	 */
	public static SignonAuthInfoBSE buildFromBuffer(byte[] remoteConfig)
	{
		SignonAuthInfoBSE returnValue = null;
		Tools.Buffer.Reader reader = new Tools.Buffer.Reader(remoteConfig);

		// An empty buffer or any read error returns null, never a partly filled object.
		if(reader.hasMoreData())
		{
			try
			{
				returnValue						= new SignonAuthInfoBSE();
				returnValue.UserPassword		= reader.pullString();
				returnValue.UserID				= reader.pullString();
				returnValue.UserLogin			= reader.pullString();
				returnValue.UserFirstname		= reader.pullString();
				returnValue.UserLastname		= reader.pullString();
				returnValue.UserRoleID			= reader.pullString();
				returnValue.UserLanguageID		= reader.pullString();
				returnValue.UserPasswordHash	= reader.pullBuffer();
				returnValue.AuthenticationToken	= reader.pullString();

				returnValue.PasswordMustBeChanged	= reader.peekBoolean();
				returnValue.PasswordLastChanged		= Tools.Dates.getDateFromPosix(reader.pullInt());
			}
			catch (Exception e) { returnValue = null; }
		}

		return returnValue;
	}
}
