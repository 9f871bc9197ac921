/*
 * Stores a failure probability for a resource over a range of node counts, with a time-unit name
 * and an integer count of that unit. The four constructors differ in which of these they fill, and
 * any field a constructor skips keeps its Java default or the fixed value that constructor
 * assigns.
 */
package org.zenvefen.ftr.dataTypes;

public class ReliabilityInfo  {

	private String resourceName;
    /**
     * Nothing here keeps nodeRangeMin at or below nodeRangeMax; both are stored exactly as passed.
     */
    private int nodeRangeMin;
    private int nodeRangeMax;
    private double failProb;
    /**
     * Left null by the two-argument and four-argument constructors; the five-argument one fixes it
     * at "SEC".
     */
    private String timeUnit;
    private int valTimeUnit;
    

    public String getTimeUnit() {
    	return timeUnit;
    }
    
    public void setTimeUnit(String timeUnit) {
    	this.timeUnit = timeUnit;
    }
    
    public int getValTimeUnit() {
		return valTimeUnit;
	}

	public void setValTimeUnit(int valTimeUnit) {
		this.valTimeUnit = valTimeUnit;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public int getNodeRangeMax() {
		return nodeRangeMax;
	}

	public void setNodeRangeMax(int nodeRangeMax) {
		this.nodeRangeMax = nodeRangeMax;
	}

	public int getNodeRangeMin() {
		return nodeRangeMin;
	}

	public void setNodeRangeMin(int nodeRangeMin) {
		this.nodeRangeMin = nodeRangeMin;
	}

	public double getFailProb() {
		return failProb;
	}

	public void setFailProb(double failProb) {
		this.failProb = failProb;
	}

	@Override
	public String toString() {
		
		 // timeUnit is not printed; for example, new ReliabilityInfo("r1", 0.01) gives
		 // "[resourceName: r1, nodeRangeMin: 1, nodeRangeMax: 1, failProb: 0.01, valTimeUnit: 0]".
		 String str = "[" + 
				 "resourceName: " + resourceName +
			    ", nodeRangeMin: " + nodeRangeMin +
			    ", nodeRangeMax: " + nodeRangeMax +
			    ", failProb: " + failProb +
			    ", valTimeUnit: " + valTimeUnit + "]";
	    return str;		
	}

	public ReliabilityInfo() {
	}
	
	public ReliabilityInfo(String resourceName, int nodeRangeMin, int nodeRangeMax, double failProb, String timeUnit, int valTimeUnit) {
		this.resourceName = resourceName;
		this.nodeRangeMin = nodeRangeMin;
		this.nodeRangeMax = nodeRangeMax;
		this.failProb = failProb;
		this.timeUnit = timeUnit;
		this.valTimeUnit = valTimeUnit;
	}
	
	/**
	 * Same as the six-argument form, but the unit name is always "SEC".
	 */
	public ReliabilityInfo(String resourceName, int nodeRangeMin, int nodeRangeMax, double failProb, int valTimeUnit) {
		this.resourceName = resourceName;
		this.nodeRangeMin = nodeRangeMin;
		this.nodeRangeMax = nodeRangeMax;
		this.failProb = failProb;
		this.timeUnit = "SEC";
		this.valTimeUnit = valTimeUnit;
	}

	/**
	 * Fixes the node range to exactly one node (1 to 1) and sets no time unit, so timeUnit stays
	 * null and valTimeUnit stays 0.
	 */
	public ReliabilityInfo(String resourceName, double failProb) {
		this.resourceName = resourceName;
		this.nodeRangeMin = 1;
		this.nodeRangeMax = 1;
		this.failProb = failProb;
	}

	/**
	 * Sets no time unit, so timeUnit stays null and valTimeUnit stays 0 until their setters are
	 * called.
	 */
	public ReliabilityInfo(String resourceName, int nodeRangeMin, int nodeRangeMax, double failProb) {
		this.resourceName = resourceName;
		this.nodeRangeMin = nodeRangeMin;
		this.nodeRangeMax = nodeRangeMax;
		this.failProb = failProb;
	}

}
