/*
 * Holds the expected scheduling figures for one resource and queue: CPU count, queue wait, compute
 * and transfer times, a total, and an ftrMode string. Every field has a getter and setter. The
 * compute and transfer times are reached only through the shorter Comp and Comm accessor names.
 * toString prints all eight fields in declaration order.
 */
package org.zenvefen.ftr.dataTypes;

public class ScheduleInfo {

	private String resourceName;
	private String queueName;
	private int numCpus;
	private double expQueueWaitTime;
	private double expComputeTime;
	private double expDataTransferTime;
	/**
	 * Stored as given, never summed from the wait, compute and transfer times. Changing one part
	 * leaves this value stale until it is set again.
	 */
	private double expTotalTime;
	private String ftrMode;
	
	public String getFtrMode() {
		
		return ftrMode;
	}

	/**
	 * Any string, including null, is stored without a check.
	 */
	public void setFtrMode(String ftrMode) {
		
		this.ftrMode = ftrMode;
	}

	/**
	 * "Comm" here reads and writes expDataTransferTime.
	 */
	public double getExpCommTime() {
		return expDataTransferTime;
	}

	public void setExpCommTime(double expCommTime) {
		this.expDataTransferTime = expCommTime;
	}

	/**
	 * "Comp" here reads and writes expComputeTime.
	 */
	public double getExpCompTime() {
		return expComputeTime;
	}

	public void setExpCompTime(double expCompTime) {
		this.expComputeTime = expCompTime;
	}

	public double getExpQueueWaitTime() {
		return expQueueWaitTime;
	}

	public void setExpQueueWaitTime(double expQueueWaitTime) {
		this.expQueueWaitTime = expQueueWaitTime;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public int getNumCpus() {
		return numCpus;
	}

	/**
	 * No range check, so zero or negative counts are kept as given.
	 */
	public void setNumCpus(int numCpus) {
		this.numCpus = numCpus;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public double getExpTotalTime() {
		return expTotalTime;
	}

	public void setExpTotalTime(double expTotTime) {
		this.expTotalTime = expTotTime;
	}
	
	/**
	 * Null names or a null ftrMode print as the word null. Doubles print in Java's default form,
	 * such as 0.0 or 12.5.
	 */
	@Override
	public String toString() {
		String str = "[ resourceName: " + resourceName +
						", queueName: " + queueName +
						", numCpus: " + numCpus +
						", expQueueWaitTime: " + expQueueWaitTime +
						", expComputeTime: " + expComputeTime +
						", expDataTransferTime: " + expDataTransferTime + 
						", expTotalTime: " + expTotalTime +
						", ftrMode: " + ftrMode + 
						" ]";
		return str;
	}

	/**
	 * Leaves the names and ftrMode null and all times 0.0.
	 */
	public ScheduleInfo() {
	}
	
	/**
	 * Each argument goes to the field of the same name. For example, times 10, 20 and 5 with a
	 * total of 40 keep 40, not 35.
	 */
	public ScheduleInfo(String resourceName, String queueName, int numCpus, double expQueueWaitTime, double expComputeTime, double expDataTransferTime, double expTotalTime, String ftrMode ) {
		this.resourceName = resourceName;
		this.queueName = queueName;
		this.numCpus = numCpus;
		this.expQueueWaitTime = expQueueWaitTime;
		this.expComputeTime = expComputeTime;
		this.expDataTransferTime = expDataTransferTime;
		this.expTotalTime = expTotalTime;
		this.ftrMode = ftrMode;
	}
}
