/*
 * Stand-in for the Alibaba IM SDK's TribePackerBase, which no registry serves: packs a tribe
 * request for the IM server and unpacks its reply.
 */
package com.alibaba.mobileim.channel.itf.tribe;

public abstract class TribePackerBase {
	public abstract String packData();

	public abstract int unpackData(String result);
}
