/*
 * Lists which payload fields an upload carries: the plain data field, the gzipped zdata field, or
 * both.
 */
package com.oblatia.rp1.core.sendToServer;

public enum CompressionMode 
{
	Uncompressed, Compressed, Both
}
