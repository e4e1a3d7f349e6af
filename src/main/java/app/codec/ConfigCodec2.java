/*
 * Builds a request of one length-prefixed id and two flag bytes, and turns the reply into a
 * Report. getCommandInfo writes the outgoing payload. processReply walks the reply's blocks in
 * wire order and stores the filled Report as the command's result. Any metric that survives
 * decoding is routed by its kind string into one of four Report fields. processRequest accepts
 * incoming requests without acting on them.
 */
package app.codec;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.DataStore.BreakBucket;
import app.util.DataStore.Metric;
import app.util.DataStore.Report;
import app.util.DataStore.Schedule;
import app.util.StringUtils;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Sends an id with two flags. It decodes a report made of three length-prefixed blocks in fixed
 * order: schedule, metrics, used break buckets.
 */
public final class ConfigCodec2 extends ServerConnectionCommandImplementation {
    /**
     * The constructor is private, so this field is the one shared instance.
     */
    public static final ConfigCodec2 INSTANCE = new ConfigCodec2();

    private ConfigCodec2() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand call) {
        // The parameters must be a StatusInfo, or the cast throws ClassCastException.
        StatusInfo param = (StatusInfo) call.getParameters();
        BufferedByteStream writer = new BufferedByteStream();
        byte[] bytes = StringUtils.toBytes(param.id);
        int len = bytes.length;
        // One unsigned byte carries the length, so it is capped at 255. A 300-byte id is sent as
        // length 255 followed by its first 255 bytes.
        if (len > 255) {
            len = 255;
        }

        writer.write(len & 0xFF);
        writer.write(bytes, 0, len);
        // Each flag takes one byte: 1 for true, 0 for false. The grace flag comes before the
        // enabled flag.
        writer.write((param.grace ? 1 : 0) & 0xFF);
        writer.write((param.enabled ? 1 : 0) & 0xFF);
        return new ServerConnectionCommandInfo(writer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply output) throws IOException {
        ByteReader payload = new ByteReader(output.getData());
        Report data = new Report();

        // Each block is pulled out whole with readVarBytes. The outer reader therefore moves past
        // the full block even when fields inside it are read and discarded.
        ByteReader scheduleReader = new ByteReader(payload.readVarBytes());
        Schedule schedule = null;
        // An empty schedule block leaves the schedule null.
        boolean hasSchedule = scheduleReader.hasRemaining();
        if (hasSchedule) {
            schedule = new Schedule();
            // The leading short string is read only to move past it.
            scheduleReader.readShortString();
            // Three 32-bit times follow, in this order: scheduled start, real start, scheduled
            // end.
            schedule.scheduledStart = StringUtils.toTimestamp(scheduleReader.readInt());
            schedule.realStart = StringUtils.toTimestamp(scheduleReader.readInt());
            schedule.scheduledEnd = StringUtils.toTimestamp(scheduleReader.readInt());
            schedule.guardroomId = scheduleReader.readShortString();
        }

        data.schedule = schedule;

        byte[] feeBytes = payload.readVarBytes();
        ByteReader feeReader = new ByteReader(feeBytes);
        boolean hasFees = feeReader.hasRemaining();
        ArrayList fees2 = null;
        if (hasFees) {
            // A count is followed by that many metric blocks. A block with no bytes adds nothing,
            // so the list can be shorter than the count.
            int count = feeReader.readUnsignedVarInt();
            ArrayList fees1 = new ArrayList();
            for (int i = 0; i < count; ++i) {
                byte[] feeData = feeReader.readVarBytes();
                ByteReader inner = new ByteReader(feeData);
                Metric fee = null;
                boolean hasFee = inner.hasRemaining();
                if (hasFee) {
                    fee = new Metric();
                    // The first and third short strings are skipped. Only the kind and the
                    // template id are kept.
                    inner.readShortString();
                    fee.kind = inner.readShortString();
                    inner.readShortString();
                    fee.templateId = inner.readShortString();
                    fee.startDate = StringUtils.toTimestamp(inner.readInt());
                }

                if (fee != null) {
                    fees1.add(fee);
                }
            }
            fees2 = fees1;
        }

        // If two metrics share a kind, the later one overwrites the earlier. Kinds with no case
        // are dropped.
        if (fees2 != null) {
            int i = 0;
            for (int length = fees2.size(); i < length; ++i) {
                Metric it = (Metric) fees2.get(i);
                String key = it.kind;
                // A switch on a null String throws NullPointerException. A null kind is therefore
                // mapped to "", which falls to the default case.
                if (key == null) {
                    key = "";
                }
                switch (key) {
                    case "Rotate":
                        data.xRayMetric = it;
                        break;

                    case "Post":
                        data.postMetric = it;
                        break;

                    case "Pause":
                        data.breakMetric = it;
                        break;

                    case "Training":
                        data.trainingMetric = it;
                        break;

                    default:
                        break;
                }
            }
        }

        // An empty block of used break buckets leaves breakBuckets null.
        byte[] bucketBytes = payload.readVarBytes();
        ByteReader bucketReader = new ByteReader(bucketBytes);
        boolean hasBuckets = bucketReader.hasRemaining();
        ArrayList buckets = null;
        if (hasBuckets) {
            // Same layout as the metrics block: a count, then one block per bucket, with empty
            // blocks skipped.
            int count = bucketReader.readUnsignedVarInt();
            buckets = new ArrayList();
            for (int i = 0; i < count; ++i) {
                BreakBucket bucket = null;
                ByteReader inner = new ByteReader(bucketReader.readVarBytes());
                boolean hasBucket = inner.hasRemaining();
                if (hasBucket) {
                    bucket = new BreakBucket();
                    // The leading short string is skipped, and only the template id is kept.
                    inner.readShortString();
                    bucket.breakBucketTemplateId = inner.readShortString();
                }

                if (bucket != null) {
                    buckets.add(bucket);
                }
            }
        }

        // The value is null when the block was empty. It is an empty list when the block held a
        // count of zero.
        data.breakBuckets = buckets;
        // The result is set only after all three blocks decode. An IOException from any read
        // propagates before this line runs.
        output.getConnectionCommand().setResult(data);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        // Incoming requests for this command are acknowledged as handled and do nothing else.
        return true;
    }
}
