/*
 * Package-private single-bit flags that DLoadType combines into its values.
 */
package com.melnodex.oldboy.download;

enum DownloadType
{
	CACHE((byte)1),
	DOWNLOAD((byte)2);

	private final byte _value;
	
	private DownloadType(byte func) {
		_value = func;
	}
	public byte getValue() {
		return _value;
	}
}
