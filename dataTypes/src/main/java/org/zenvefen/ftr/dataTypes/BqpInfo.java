/*
 * Mutable record of one queue observation on a resource: resource and queue names, CPU count, wall
 * time, quantile, queue wait time and a timestamp. It is filled either through the setters or
 * through the four-argument constructor, and read back through the getters or the one-line text
 * from toString.
 */
package org.zenvefen.ftr.dataTypes;

public class BqpInfo {
	
	private String resourceName;
	private String queueName;
	/**
	 * Every numeric field starts at -1 and keeps that value until a setter or the constructor
	 * assigns one.
	 */
	private int numCpus = -1;
	private double wallTime = -1.0;
	private double quantile = -1.0;
	private double queueWaitTime = -1.0;
	private long timeStamp = -1;
	
	public double getWallTime() {
		return wallTime;
	}

	public void setWallTime(double wallTime) {
		this.wallTime = wallTime;
	}

	public int getNumCpus() {
		return numCpus;
	}

	public void setNumCpus(int numCpus) {
		this.numCpus = numCpus;
	}

	public double getQuantile() {
		return quantile;
	}

	public void setQuantile(double quantile) {
		this.quantile = quantile;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long time) {
		this.timeStamp = time;
	}

	public double getQueueWaitTime() {
		return queueWaitTime;
	}

	public void setQueueWaitTime(double queueWaitTime) {
		this.queueWaitTime = queueWaitTime;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	@Override
	public String toString() {
		// timeStamp is left out of the text, and queueWaitTime is labelled "waitTime".
		String str = "[ resourceName: " + resourceName +
						", queueName: " + queueName +
						", numCpus: " + numCpus +
						", wallTime: " + wallTime +
						", quantile: " + quantile +
						", waitTime: " + queueWaitTime +
						" ]";
		return str;
	}

	public BqpInfo() {	
	}

	/**
	 * Only the names, CPU count and wait time are set here, so wallTime, quantile and timeStamp
	 * stay at -1.
	 */
	public BqpInfo(String resourceName, String queueName, int numCpus, double waitTime) {
		this.resourceName = resourceName;
		this.queueName = queueName;
		this.numCpus = numCpus;
		this.queueWaitTime = waitTime;
	}


}
