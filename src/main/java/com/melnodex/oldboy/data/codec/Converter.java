package com.melnodex.oldboy.data.codec;

/**
 * Turns a reply body into T and back, for the request (decodeResult) and its cache (decode, encode).
 */
public interface Converter<T> {

    /** The cached bytes as T, or null when they cannot be read. */
    T decode(byte[] data);

    /** The reply body as T with its code and signature; never null. */
    Response2<T> decodeResult(byte[] data);

    /** T as the bytes kept in the cache, or null. */
    byte[] encode(T obj);
}
