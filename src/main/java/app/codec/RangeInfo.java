package app.codec;

import app.util.TrackPoint;

/**
 * Request body for OptionalPayloadCodec: a one-byte lower bound, an int upper bound and an optional
 * position.
 */
public final class RangeInfo {
    public int lowerBound;
    public int upperBound;
    public TrackPoint unit;
}
