/*
 * Describes an application's measured wall time on a resource with a given CPU count. The
 * application is identified by namespace, name and version, and a constructor may leave all three
 * null.
 */
package org.zenvefen.ftr.dataTypes;

public class PerfInfo {
	
	/**
	 * These three fields are public as well as reachable through their accessors, so outside code
	 * can read or write them directly, and all start as null.
	 */
	public String appNamespace = null; 
	public String appName = null;
	public String appVersion = null;
	private String resourceName;
	private int numCpus;
	private double wallTime;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppNamespace() {
		return appNamespace;
	}

	public void setAppNamespace(String appNamespace) {
		this.appNamespace = appNamespace;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public double getWallTime() {
		return wallTime;
	}

	public void setWallTime(double wallTime) {
		this.wallTime = wallTime;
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

	public void setNumCpus(int numCpus) {
		this.numCpus = numCpus;
	}

	@Override
	public String toString() {
		// The CPU count and wall time follow resourceName without labels; for example, new
		// PerfInfo("r1", 4, 12.5) prints "[ appNamespace: null, appName: null, appVersion: null,
		// resourceName: r1 , 4 , 12.5)".
		String str = "[ appNamespace: " + appNamespace +
						", appName: " + appName +
						", appVersion: " + appVersion +
						", resourceName: " + resourceName +
						" , "  + numCpus +
						" , "  + wallTime +
						")";
		return str;
	}

	public PerfInfo() {	
	}

	/**
	 * This constructor leaves appNamespace, appName and appVersion null.
	 */
	public PerfInfo(String resourceName, int numCpus, double wallTime) {
		this.resourceName = resourceName;
		this.numCpus = numCpus;
		this.wallTime = wallTime;
	}

	public PerfInfo(String appNamespace, String appName, String appVersion, String resourceName, int numCpus, double wallTime) {
		this.appNamespace = appNamespace;
		this.appName = appName;
		this.appVersion = appVersion;
		this.resourceName = resourceName;
		this.numCpus = numCpus;
		this.wallTime = wallTime;
	}

}
