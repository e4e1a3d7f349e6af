package app.codec;

/**
 * Request token of EmptyCodec: the command sends no argument, so the token carries none.
 */
public final class EmptyRequest {
}
