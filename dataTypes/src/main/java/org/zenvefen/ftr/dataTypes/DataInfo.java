/*
 * Pairs a source resource name with a maximum data size in bytes, set either through the setters
 * or through the two-argument constructor.
 */
package org.zenvefen.ftr.dataTypes;

public class DataInfo {
	
	private String srcResource;
	/**
	 * A double holds sizes beyond the long range, but whole numbers above 2^53 are no longer
	 * exact.
	 */
	private double maxDataSizeInBytes;

	public String getSrcResource() {
		return srcResource;
	}

	public void setSrcResource(String srcResource) {
		this.srcResource = srcResource;
	}

	public double getMaxDataSizeInBytes() {
		return maxDataSizeInBytes;
	}

	public void setMaxDataSizeInBytes(double maxDataSizeInBytes) {
		this.maxDataSizeInBytes = maxDataSizeInBytes;
	}
	
	@Override
	public String toString() {
		
		String str = "[ srcResource: " + srcResource +
				", maxDataSizeInBytes: " + maxDataSizeInBytes + " ]";

		return str;
	}

	public DataInfo() {
	}

	public DataInfo(String srcResource, double maxDataSizeInBytes) {
		this.srcResource = srcResource;
		this.maxDataSizeInBytes = maxDataSizeInBytes;
	}

}
