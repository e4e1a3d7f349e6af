package app.codec;

/**
 * Request token of EmptyBoolCodec: the command sends no argument, so the token carries none.
 */
public final class EmptyBoolRequest {
}
