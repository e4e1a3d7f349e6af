package app.codec;

import java.io.IOException;
import java.util.List;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.DataStore;
import app.util.StringUtils;

/**
 * Codec that encodes a {@link DataStore.Order2} with its nested records and decodes the
 * returned id and state date.
 */
public final class NestedRecordCodec extends ServerConnectionCommandImplementation {

    public static final NestedRecordCodec instance = new NestedRecordCodec();

    private NestedRecordCodec() {
        super(false);
    }

    /** Always returns {@code true}. */
    @Override
    protected boolean processRequest(ServerConnectionContext socket, ServerConnectionIncomingRequest item) {
        return true;
    }

    /** encodes the binary content definition */
    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext client, ServerConnectionCommand in) {
		DataStore.Order2 order = (DataStore.Order2) in.getParameters();
		DataStore.Order2 o = order;
        ByteWriter buf = new ByteWriter();

		// encode the state dataset
		{
			buf.writeShortString(o.visitTypeId);
			// startDate is sent as an int converted by StringUtils.toInt, not as a string.
			buf.writeInt(StringUtils.toInt(o.startDate));
			buf.writeShortString(o.plannedVisitId);
			int status = o.direction;
			BufferedByteStream temp2 = new BufferedByteStream();
            // Only the low 8 bits of direction are written. For example, 300 is sent as 44.
            temp2.write(status & 0xFF);
			byte[] bytes2 = temp2.toByteArray();
			buf.writeByteArray(bytes2);
			buf.writeShortString(o.visitorId);
			buf.writeShortString(o.employeeId);
			// write nested buffer
			Integer amount = o.priority;
			// A present priority is sent as 4 big-endian bytes, for example 258 as 00 00 01 02. A
			// null priority is sent as a null array.
			if (amount != null) {
				BufferedByteStream temp4 = new BufferedByteStream();
				int value = amount;
		        byte[] data = new byte[4];
                data[0] = (byte) ((value >> 24) & 0xFF);
                data[1] = (byte) ((value >> 16) & 0xFF);
                data[2] = (byte) ((value >> 8) & 0xFF);
                data[3] = (byte) ((value >> 0) & 0xFF);
				temp4.write(data, 0, data.length);
				byte[] bytes4 = temp4.toByteArray();
				buf.writeByteArray(bytes4);
			} else {
				buf.writeByteArray(null);
			}
			// write nested buffer
			DataStore.Contract adr = o.location;
			// Location fields go in the fixed order addressLine1, 2, 3 inside one nested block.
			if (adr != null) {
				DataStore.Contract t3 = adr;
				ByteWriter temp3 = new ByteWriter();

				{
					String dbId = t3.addressLine1;
		    		temp3.writeShortString(dbId);
		    	}

				{
					String parentId = t3.addressLine2;
		    		temp3.writeShortString(parentId);
		    	}

				{
					String refvalue = t3.addressLine3;
		    		temp3.writeShortString(refvalue);
		    	}

				byte[] bytes3 = temp3.buffer.toByteArray();
				buf.writeByteArray(bytes3);
			} else {
				buf.writeByteArray(null);
			}
			// encode the entity collection
			{
				List<DataStore.Tier> customFields = o.customFields;
				// A null list and an empty list are both written as a null array, so the receiver
				// cannot tell them apart.
				if (customFields != null && !customFields.isEmpty()) {
					ByteWriter entityBuffer2 = new ByteWriter();
					entityBuffer2.writeShort(customFields.size());
					for (DataStore.Tier listItem : customFields) {
						DataStore.Tier domain = listItem;
						byte[] listData2 = null;
						// A null element is written as a null array but still counts toward the
						// size written above.
						if(domain != null){
							// create the write helper
							ByteWriter subWriter = new ByteWriter();
							// read raw values
							{
								String type = domain.name;
								subWriter.writeShortString(type);
							}
							{
								String label = domain.description;
								subWriter.writeShortString(label);
							}
							// write nested buffer
							Integer attr = domain.code;
							if (attr != null) {
								BufferedByteStream temp6 = new BufferedByteStream();
								int value = attr;
						        byte[] data = new byte[4];
				                data[0] = (byte) ((value >> 24) & 0xFF);
				                data[1] = (byte) ((value >> 16) & 0xFF);
				                data[2] = (byte) ((value >> 8) & 0xFF);
				                data[3] = (byte) ((value >> 0) & 0xFF);
								temp6.write(data, 0, data.length);
								byte[] bytes6 = temp6.toByteArray();
								subWriter.writeByteArray(bytes6);
							} else {
								subWriter.writeByteArray(null);
							}
							{
								String entityId = domain.notes;
								subWriter.writeShortString(entityId);
							}
							// assign the domain value
							listData2 = subWriter.buffer.toByteArray();
						}
						entityBuffer2.writeByteArray(listData2);
					}
					buf.writeByteArray(entityBuffer2.buffer.toByteArray());
				} else {
					buf.writeByteArray(null);
				}
			}
			// encode the entity collection
			{
				List<DataStore.Quote> quotes = o.quotes;
				if (quotes != null && !quotes.isEmpty()) {
					ByteWriter entityBuffer3 = new ByteWriter();
					entityBuffer3.writeShort(quotes.size());
					for (DataStore.Quote listItem : quotes) {
						DataStore.Quote domain = listItem;
						byte[] listData3 = null;
						if(domain != null){
							// create the write helper
							ByteWriter subWriter = new ByteWriter();
							// read raw values
							{
								String amount2 = domain.name;
								subWriter.writeShortString(amount2);
							}
							{
								Integer output = domain.numberValue;
								// A null numberValue is sent as 0.
								subWriter.writeInt(output != null ? output : 0);
							}
							{
								String revision = domain.text;
								// text uses writeString, while the other text fields use
								// writeShortString. The receiver must read each with the matching
								// form.
								subWriter.writeString(revision);
							}
							// write nested buffer
							{
								DataStore.Location2 entity = domain.location;
								if (entity != null) {
									ByteWriter temp9 = new ByteWriter();

									{
										double latitude = entity.latitude;
										temp9.writeDouble(latitude);
									}

									{
										double longitude = entity.longitude;
										temp9.writeDouble(longitude);
									}

									// The location block uses writeVarBytes, unlike the
									// writeByteArray used by the other nested blocks in this
									// method.
									subWriter.writeVarBytes(temp9.buffer.toByteArray());
								} else {
									subWriter.writeVarBytes(null);
								}
							}
							{
								boolean name = domain.hasPicture;
								// The flag is sent as one byte, 1 for true and 0 for false.
								subWriter.writeByte(name ? 1 : 0);
							}
							// assign the domain value
							listData3 = subWriter.buffer.toByteArray();
						}
						entityBuffer3.writeByteArray(listData3);
					}
					buf.writeByteArray(entityBuffer3.buffer.toByteArray());
				} else {
					buf.writeByteArray(null);
				}
			}
			// write nested buffer
			DataStore.Link lk = o.position;
			if (lk != null) {
				DataStore.Link x = lk;
				ByteWriter temp5 = new ByteWriter();

				{
					String type = x.name;
		    		temp5.writeVarString(type);
		    	}

				{
					String canonical = x.value;
		    		temp5.writeVarString(canonical);
		    	}

				// position and signature are var-length encoded. A null position is written as null var bytes.
				buf.writeVarBytes(temp5.buffer.toByteArray());
			} else {
				buf.writeVarBytes(null);
			}
			{
				String type = o.signature;
				buf.writeVarString(type);
			}
		}

		// return the packet to be enqueued
    	return new ServerConnectionCommandInfo(buf.buffer.toByteArray(), true);
    }

    /** reads response */
    @Override
    protected boolean processReply(ServerConnectionContext client, ServerConnectionIncomingReply in) throws IOException {
        // parse the incoming byte data
		byte[] buf = (new ByteReader(in.getData())).readBytes();

		{
		   	// An empty response block leaves the payload null instead of an Order2.
		   	ByteReader arrayReader = new ByteReader(buf);
		   	DataStore.Order2 order = null;

		   	if(arrayReader.hasRemaining()){
				DataStore.Order2 p = new DataStore.Order2();

				String key = arrayReader.readShortString();
				p.id = key;
				int revision = arrayReader.readInt();
				// The int revision becomes the state date.
				p.stateDate = StringUtils.fromInt(revision);

				order = p;
			}

			// assign the parsed packet values
			in.getConnectionCommand().setResult(order);

		}
        return true;
    }

}
