/*
 * Records one measured bandwidth and latency between a source host and a destination host, along
 * with a timestamp. Values come in through the setters or one of two constructors and go out
 * through the getters and toString.
 */
package org.zenvefen.ftr.dataTypes;

public class NwsInfo {

	private String srcHost;
	private String destHost;
	private double bandwidth;
	private double latency;
	/**
	 * No constructor sets this field, so it stays 0 until setTimeStamp is called, and toString
	 * does not print it.
	 */
	private long timeStamp = 0;
	
	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getDestHost() {
		return destHost;
	}

	public void setDestHost(String destHost) {
		this.destHost = destHost;
	}

	public String getSrcHost() {
		return srcHost;
	}

	public void setSrcHost(String srcHost) {
		this.srcHost = srcHost;
	}

	public double getBandwidth() {
		return bandwidth;
	}

	public void setBandwidth(double bandwidth) {
		this.bandwidth = bandwidth;
	}

	public double getLatency() {
		return latency;
	}

	public void setLatency(double latency) {
		this.latency = latency;
	}

	@Override
	public String toString() {
		String str = "[ srcHost: " + srcHost +
				", destHost: " + destHost +
				", bandwidth: " + bandwidth +
				", latency: " + latency +
				" ]";

		return str;
	}

	public NwsInfo() {
	}

	/**
	 * destHost stays null with this constructor, so toString prints "destHost: null" until
	 * setDestHost is called.
	 */
	public NwsInfo(String srcHost, double bandwidth, double latency) {
		this.srcHost = srcHost;
		this.bandwidth = bandwidth;
		this.latency = latency;
	}

	public NwsInfo(String srcHost, String destHost, double bandwidth, double latency) {
		this.srcHost = srcHost;
		this.destHost = destHost;
		this.bandwidth = bandwidth;
		this.latency = latency;
	}

}
