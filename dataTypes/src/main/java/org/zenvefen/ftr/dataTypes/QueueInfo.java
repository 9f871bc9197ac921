/*
 * Captures CPU capacity in one queue of a resource: total and reserved CPU counts, an account, a
 * snapshot timestamp and a start/end time window. The names and the two counts can come from the
 * four-argument constructor, but the account and the three time values are set only through their
 * setters.
 */
package org.zenvefen.ftr.dataTypes;

public class QueueInfo {

	private String resourceName;
	private String queueName;
	/**
	 * Both counts start at 0, and nothing here keeps reservedCpus at or below totalCpus, so any
	 * int is stored as given.
	 */
	private int totalCpus = 0;
	private int reservedCpus = 0;
	private long timeStamp = 0;
	/**
	 * account stays null unless setAccount is called, because neither constructor assigns it.
	 */
	private String account = null;
	/**
	 * The start and end times are stored as raw longs with no check that start comes before end;
	 * both start at 0.
	 */
	private long startTimeStamp = 0;
	private long endTimeStamp = 0;
	
	public String getAccount() {
		
		return account;
	}

	public void setAccount(String account) {
		
		this.account = account;
	}

	public long getEndTimeStamp() {
		
		return endTimeStamp;
	}

	public void setEndTimeStamp(long endTimeStamp) {
		
		this.endTimeStamp = endTimeStamp;
	}

	public long getStartTimeStamp() {
		
		return startTimeStamp;
	}

	public void setStartTimeStamp(long startTimeStamp) {
		
		this.startTimeStamp = startTimeStamp;
	}

	public int getTotalCpus() {
		return totalCpus;
	}

	public void setTotalCpus(int totalCpus) {
		this.totalCpus = totalCpus;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public int getReservedCpus() {
		return reservedCpus;
	}

	public void setReservedCpus(int reservedCpus) {
		this.reservedCpus = reservedCpus;
	}	

	@Override
	public String toString() {
		// Only the names and the two CPU counts are printed, so the account and the three time
		// values never appear in the text.
		String str = "[ resourceName: " + resourceName + 
				", queueName: " + queueName +
				", totalCpus: " + totalCpus +
				", reservedCpus: " + reservedCpus +
				" ]";
		return str;
	}

	public QueueInfo() {
	}

	public QueueInfo(String resourceName, String queueName, int totalCpus, int reservedCpus) {
		this.resourceName = resourceName;
		this.queueName = queueName;
		this.totalCpus = totalCpus;
		this.reservedCpus = reservedCpus;			
	}
}
