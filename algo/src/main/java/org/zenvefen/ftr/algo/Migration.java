package org.zenvefen.ftr.algo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.zenvefen.ftr.dataTypes.BqpInfo;
import org.zenvefen.ftr.dataTypes.Constants;
import org.zenvefen.ftr.dataTypes.DataInfo;
import org.zenvefen.ftr.dataTypes.NwsInfo;
import org.zenvefen.ftr.dataTypes.PerfInfo;
import org.zenvefen.ftr.dataTypes.QueueInfo;
import org.zenvefen.ftr.dataTypes.ReliabilityInfo;
import org.zenvefen.ftr.dataTypes.ScheduleInfo;

public class Migration {

	/**
	 * Log output goes under the FtrAlgoEngineClient logger category, not a category of its own.
	 */
	static Logger logger = Logger.getLogger(FtrAlgoEngineClient.class);

	private int length;
	private Hashtable<String, Vector<ReliabilityInfo>> htRelInfo;
	private Hashtable<String, Vector<PerfInfo>> htPerfInfo;
	private Hashtable<String, Vector<QueueInfo>> htMDSInfo;
	private Hashtable<String, Vector<BqpInfo>> htBQPInfo;
	private Hashtable<String, Vector<NwsInfo>> htNWSInfo;
	private Vector<DataInfo> vDRInfo;

	private double successProb;
	private double deadline;
	private int flag = 0;
	private Hashtable<String, Integer> htMapIndex;
	private Vector<ScheduleInfo> vResultResInfo = new Vector<ScheduleInfo>();

	/**
	 * Recursive function to generate subsets of the powerset
	 * 
	 * @param subset
	 * @param pos
	 * @param m
	 * 
	 */
	private void generate(int subset[], int pos, int m) {
		// Emits each strictly increasing list of m indices below length. For length 3 and m 2 the
		// lists are {0,1}, {0,2} and {1,2}. For m 0, output runs once with an empty list.
		if (pos < m) {
			if (pos == 0) {
				for (int i = 0; i < length; i++) {
					subset[pos] = i;
					generate(subset, pos + 1, m);
				}
			} else {
				for (int i = subset[pos - 1] + 1; i < length; i++) {
					subset[pos] = i;
					generate(subset, pos + 1, m);
				}
			}
		} else {
			// Recursion continues after a match; output() just stops evaluating once this.flag is
			// 1.
			output(subset, m);
		}
	}

	/**
	 * Method which verifies whether a particular subset of Resources satisfies
	 * the condition that needs to be evaluated
	 * 
	 * @param subset
	 * @param curr_len
	 */
	private void output(int subset[], int curr_len) {
		// Turns the sorted index list into a 0/1 mask, for example {0,2} with length 4 becomes
		// [1,0,1,0]. This relies on generate() producing ascending indices.
		int tmpSubset[] = new int[length];
		int index = 0;
		for (int i = 0; i < length; i++) {
			if (index < curr_len && subset[index] == i) {
				tmpSubset[i] = 1;
				index++;
			} else {
				tmpSubset[i] = 0;
			}
		}

		// Only the first satisfying subset is evaluated and kept in vResultResInfo.
		if (this.flag == 0) {
			if (evaluateCondition(tmpSubset)) {
				logger.debug("Condition satisfied by Migration !!!");
				this.flag = 1;
			}
		}
	}

	/**
	 * Method verifies whether a particular subset of servers meets the
	 * success probability and the deadline
	 * 
	 * @param resseq
	 *            : subset of servers
	 * @return : boolean(could be true or false)
	 */
	private boolean evaluateCondition(int resseq[]) {
		int index;
		// This is the temporary MDS Info computed from the current subset of
		// resources
		Hashtable<String, Vector<QueueInfo>> htTmpMDSInfo = new Hashtable<String, Vector<QueueInfo>>();
		// Iterate through each index of the subset (1/0) to include the
		// information from the MDS file corresponding to resources with value=1
		for (index = 0; index < length; index++) {
			if (resseq[index] == 1) {
				// If the value of the index is 1, then add the corresponding
				// MDS resource information to htTmpMDSInfo
				// ASSERT-There should never be a duplicate
				Enumeration e_k = htMDSInfo.keys();
				while (e_k.hasMoreElements()) {
					String hostName = (String) e_k.nextElement();
					// Every key of htMDSInfo has an index, because htMapIndex was built from the
					// same table.
					if (htMapIndex.get(hostName).intValue() == index)
						htTmpMDSInfo.put(hostName, htMDSInfo.get(hostName));
				}
			}
		}
		// tempRetResInfo stores the ResourceInfo of a particular subset
		Vector<ScheduleInfo> vtmpRetResInfo = new Vector<ScheduleInfo>();
		// product_m is a variable which stores current products of m
		// initialized to 1.0;
		double product_m = 1.0;
		// h_vector is the vector of h(i) for each resource in the current
		// subset
		Vector<Double> h_vector = new Vector<Double>();
		// m_vector is the vector of m_i(value)for each resource in the current
		// subset
		Vector<Double> m_vector = new Vector<Double>();
		// Total h
		double h_tot = 0.0;
		// Iterate through the temporary MDS Info and get the QueueInfo, based
		// on which evaluate the MDS parameters

		// Evaluate for every resource
		Enumeration e_k = htTmpMDSInfo.keys();
		while (e_k.hasMoreElements()) {
			double m = 1.0;
			String hostName = (String) e_k.nextElement();

			double h = Double.POSITIVE_INFINITY;
			double t;
			double w;
			double c = 0.0;

			int currNumCpus;
			int curroptnodes;
			int optNodes = 0;
			String currQ;
			String optQ = "fooQueue";
			double currMin_wPlust = Double.POSITIVE_INFINITY;
			double currMin_w = Double.POSITIVE_INFINITY;
			double currMin_t = Double.POSITIVE_INFINITY;
			boolean isReserved;

			// *********Check if hostName in MDS, then do:**********
			if (htMDSInfo.containsKey(hostName)) {
				Vector<QueueInfo> vResQFreeCpu = htMDSInfo.get(hostName);

				// Check if the MDSInfo vector has something
				if (vResQFreeCpu != null && vResQFreeCpu.size() > 0) {
					// Iterate through the list of queues
					Enumeration e = vResQFreeCpu.elements();
					while (e.hasMoreElements()) {
						QueueInfo mInfo = (QueueInfo) e.nextElement();
						currNumCpus = mInfo.getTotalCpus();
						currQ = mInfo.getQueueName();
						// If some CPUS are reserved then wait time will be zero
						isReserved = false;
						if (mInfo.getReservedCpus() > 0)
							isReserved = true;
						t = Double.POSITIVE_INFINITY;
						curroptnodes = 0;
						// For each currNumCpus read the PerfInfo vector to find
						// the min exec time for number of nodes up to
						// currNumCpus

						// *********Check if hostName in PERF, then do:**********
						if (htPerfInfo.containsKey(hostName)) {
							Vector<PerfInfo> vperfInfo = htPerfInfo
									.get(hostName);
							// Check if the PerfInfo vector has something
							if (vperfInfo != null && vperfInfo.size() > 0) {
								// Iterate through the list of perfInfo
								Enumeration eperf = vperfInfo.elements();
								while (eperf.hasMoreElements()) {
									PerfInfo pInfo = (PerfInfo) eperf
											.nextElement();
									// Only perf entries with a positive wall time that fit in the
									// queue's CPUs are candidates; t is in hours.
									if ((pInfo.getWallTime() / 3600.0) > 0
											&& pInfo.getNumCpus() <= currNumCpus) {
										t = (pInfo.getWallTime() / 3600.0);
										curroptnodes = pInfo.getNumCpus();
										// If no BQP entry matches this queue and CPU count, the
										// wait counts as zero.
										w = 0.0;
										// *********Check if hostName in BQP,
										// then do:**********
										if (htBQPInfo.containsKey(hostName)) {
											Vector<BqpInfo> vbqpInfo = htBQPInfo
													.get(hostName);
											// Check if the bqpInfo vector has
											// something
											if (vbqpInfo != null
													&& vbqpInfo.size() > 0) {
												// Iterate through the list of
												// QueueWaitTimes
												Enumeration ebqp = vbqpInfo
														.elements();
												while (ebqp.hasMoreElements()) {
													BqpInfo bqpInfo = (BqpInfo) ebqp
															.nextElement();
													// When several BQP entries match, the last one wins.
													if (bqpInfo
															.getQueueName()
															.equalsIgnoreCase(
																	currQ)
															&& bqpInfo
																	.getNumCpus() == curroptnodes) {
														if (!isReserved) {
															//Check if bqp value is good
															if(bqpInfo
																	.getQueueWaitTime()>0.0)
															w = (bqpInfo
																	.getQueueWaitTime() / 3600.0);
															else
															//Set qtime to infinite
																w=Double.POSITIVE_INFINITY;
														} else
															w = 0.0;
													}
												}
											}
										}
										// With <=, a later candidate of equal cost replaces an
										// earlier one. If w is infinite, the pair can still be
										// chosen, and then h becomes infinite.
										if ((w + t) <= currMin_wPlust) {
											currMin_wPlust = w + t;
											currMin_w = w;
											currMin_t = t;
											optQ = currQ;
											optNodes = curroptnodes;
										}
									}
								}
							}
						}
					}
				}
			}

			// *********Check if hostName in NWS, then do:**********
			if (htNWSInfo.containsKey(hostName)) {
				Vector<NwsInfo> vNWSInfo = htNWSInfo.get(hostName);

				// Check if the NWSInfo vector has something
				if (vNWSInfo != null && vNWSInfo.size() > 0
						&& vDRInfo != null && vDRInfo.size() > 0) {
					// Iterate through the list of DataReplication Info
					Enumeration edr = vDRInfo.elements();
					while (edr.hasMoreElements()) {
						DataInfo drInfo = (DataInfo) edr.nextElement();
						// Iterate through the list of NwsInfo corresponding
						// to the entry for current hostname in htNWSInfo
						Enumeration enws = vNWSInfo.elements();
						while (enws.hasMoreElements()) {
							NwsInfo nwsInfo = (NwsInfo) enws.nextElement();
							if (drInfo.getSrcResource().equalsIgnoreCase(
									nwsInfo.getSrcHost())) {
								double dataSize = drInfo
										.getMaxDataSizeInBytes();
								double latency = nwsInfo.getLatency();
								double bandwidth = nwsInfo.getBandwidth();
								// Entries with negative latency or non-positive bandwidth add
								// nothing. For example, 7.2e9 bytes over a bandwidth of 1e6 adds
								// 2.0 hours. Every matching DR and NWS pair is summed.
								if (latency >= 0.0 && bandwidth > 0.0)
									c += (latency / 3600)
											+ (dataSize / bandwidth / 3600);
							}
						}
					}
				}
			}
			// With no qualifying queue and perf pair, h stays infinite, optQ keeps its placeholder
			// name and optNodes stays 0.
			h = currMin_wPlust + c;
			logger.info("h(" + hostName + "): " + h + " | w: " + currMin_w
					+ " | t: " + currMin_t + " | c: " + c);

			h_vector.addElement(new Double(h));

			// **********Reliability Info**************
			double p = 1.0;

			String timeUnit = "SEC";
			int valTimeUnit = 60;
			// **********Check if hostName in RELIABILITY**********
			if (htRelInfo.containsKey(hostName)) {
				Vector<ReliabilityInfo> vrelInfo = htRelInfo.get(hostName);
				// Check if the RelInfo vector has something
				if (vrelInfo != null && vrelInfo.size() > 0) {
					// Iterate through the list of RelInfo vector
					Enumeration erel = vrelInfo.elements();
					while (erel.hasMoreElements()) {
						ReliabilityInfo rInfo = (ReliabilityInfo) erel
								.nextElement();
						// The last matching entry wins; the unit is always treated as seconds.
						if (rInfo.getNodeRangeMin() <= optNodes
								&& rInfo.getNodeRangeMax() >= optNodes
								&& rInfo.getFailProb() >= 0.0) {
							p = rInfo.getFailProb();
							timeUnit = "SEC";
							valTimeUnit = rInfo.getValTimeUnit();
						}
					}
				}
			}
			// Times are converted back to seconds for ScheduleInfo below.
			m = evaluateM(p, timeUnit, valTimeUnit, h);
			m_vector.addElement(new Double(m));
			logger.debug("m(" + hostName + "): " + m);

			// Multiply the product of the m values for all resources in a
			// subset
			product_m *= m;

			// Add the Resource info to the temporary ResInfo
			vtmpRetResInfo.addElement(new ScheduleInfo(hostName, optQ,
					optNodes, currMin_w * 3600, currMin_t * 3600, c * 3600,
					h * 3600, Constants.MIG));
		}
		// Find total h
		if (h_vector != null && h_vector.size() > 0) {
			Enumeration hEnum = h_vector.elements();
			while (hEnum.hasMoreElements()) {
				Double h_curr = (Double) hEnum.nextElement();
				h_tot += h_curr.doubleValue();
			}
		}

		logger.debug("1-product_m : " + (1 - product_m) + " successProb: "
				+ successProb);
		logger.debug("h_tot: " + h_tot + " deadline: "
				+ (deadline < 0.0 ? "Unspecified" : deadline));
		if (deadline < 0.0) {
			// A host with m exactly 1.0, such as one with infinite h, makes the subset fail even
			// if the product test passes.
			if ((1.0 - product_m) >= successProb
					&& !m_vector.contains(new Double(1.0))) {
				vResultResInfo = vtmpRetResInfo;
				return true;
			} else {
				return false;
			}
		} else {
			// h_tot is the sum of h over all hosts in the subset, in hours.
			if ((1.0 - product_m) >= successProb
					&& h_tot <= deadline
					&& !m_vector.contains(new Double(1.0))) {
				vResultResInfo = vtmpRetResInfo;
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Method which adds all addends to evaluate m.
	 * 
	 * @param p
	 * @param h
	 * @return
	 */
	private double evaluateM(double p, double h) {
		double m = 0.0;
		int ceil_h = 0;
		if (h == Double.POSITIVE_INFINITY) {
			m = 1.0;
		} else {
			ceil_h = (int) Math.ceil(h);

			for (int i = 1; i <= ceil_h; i++) {
				double one_minusP = 1.0 - p;
				m += ((Math.pow(one_minusP, i)) * p);
			}
		}
		return m;
	}

	/**
	 * Method which evaluates m as the probability of at least one failure
	 * over the number of time units needed for h.
	 * 
	 * @param p
	 * @param timeUnit
	 * @param valTimeUnit
	 * @param h
	 * @return
	 */
	private double evaluateM(double p, String timeUnit, int valTimeUnit,
			double h) {
		int numTrials = 1;
		double totTime = 0.0;
		double m = 0.0;
		double one_minusP = 1 - p;
		if (h == Double.POSITIVE_INFINITY) {
			m = 1.0;
		} else {
			if (timeUnit.equalsIgnoreCase("SEC")) {
				totTime = h * 3600;
				// h is in hours. For h 0.5 and valTimeUnit 60, the count is 1800 s / 60 = 30
				// trials, and p 0.01 gives m = 1 - 0.99^30 ≈ 0.26. When h is 0, the count is 0 and
				// m is 0.
				numTrials = (int) Math.ceil(totTime / valTimeUnit);
				m = 1 - Math.pow(one_minusP, numTrials);
			} else if (timeUnit.equalsIgnoreCase("MIN")) {
				totTime = h * 60;
				numTrials = (int) Math.ceil(totTime / valTimeUnit);
				m = 1 - Math.pow(one_minusP, numTrials);
			} else if (timeUnit.equalsIgnoreCase("HR")) {
				// In this branch h is used as-is, in hours.
				totTime = h;
				numTrials = (int) Math.ceil(totTime / valTimeUnit);
				m = 1 - Math.pow(one_minusP, numTrials);
			} else {
				logger
						.warn("Wrong specification of failure probability information");
				logger
						.debug("Assuming failure probability as 1.0 for current job on the current resource");
				m = 1.0;
			}

		}
		return m;
	}

	/**
	 * Generates the subsets of resources by increasing size until one
	 * satisfies the condition
	 */
	private void GenerateAndEvaluateAllSubsets() {
		int i;
		// Actual powerset generation starts from below
		for (i = 0; i <= length; i++) {
			int subset[] = new int[length];
			// Recursively generate the subsets of a particular length
			if (flag == 0)
				generate(subset, 0, i);
		}
	}

	/**
	 * 
	 * @param htRelInfo
	 * @param htPerfInfo
	 * @param htMDSInfo
	 * @param htBQPInfo
	 * @param htNWSInfo
	 * @param vDRInfo
	 * @param vFailInfo
	 * @param appName
	 * @param deadline
	 * @param successProb
	 * @return
	 */

	public Vector<ScheduleInfo> GetReturnResVector(
			Hashtable<String, Vector<ReliabilityInfo>> htRelInfo,
			Hashtable<String, Vector<PerfInfo>> htPerfInfo,
			Hashtable<String, Vector<QueueInfo>> htMDSInfo,
			Hashtable<String, Vector<BqpInfo>> htBQPInfo,
			Hashtable<String, Vector<NwsInfo>> htNWSInfo,
			Vector<DataInfo> vDRInfo, Vector<String> vFailInfo,
			String appName, double deadline, double successProb) {

		this.htRelInfo = htRelInfo;
		this.htPerfInfo = htPerfInfo;
		this.htMDSInfo = htMDSInfo;
		this.htBQPInfo = htBQPInfo;
		this.htNWSInfo = htNWSInfo;
		this.vDRInfo = vDRInfo;
		// The deadline arrives in seconds and is held in hours to match h; for example, 7200
		// becomes 2.0. A negative value stays negative and means no deadline.
		this.deadline = deadline / 3600;
		this.successProb = successProb;
		flag = 0;
		vResultResInfo = new Vector<ScheduleInfo>();
		logger.debug(" Printing input MDSInfo hastable");
		logger.debug(this.htMDSInfo.toString());

		// Drop the failed resources from vFailInfo from the htMDSInfo
		if (vFailInfo != null && vFailInfo.size() > 0) {
			Enumeration efail = vFailInfo.elements();
			while (efail.hasMoreElements()) {
				String failRes = (String) efail.nextElement();
				if (this.htMDSInfo.containsKey(failRes)) {
					this.htMDSInfo.remove(failRes);
				}
			}
		}
		logger.debug(" Printing output MDSInfo hastable");
		logger.debug(this.htMDSInfo.toString());
		// length is taken after failed hosts are dropped, so subset indices cover only the
		// remaining hosts.
		if (this.htMDSInfo != null)
			length = this.htMDSInfo.size();
		else
			length = 0;

		logger.debug(" Printing input RelInfo hastable");
		logger.debug(this.htRelInfo.toString());
		logger.debug(" Printing input PerfInfo hastable");
		logger.debug(this.htPerfInfo.toString());
		logger.debug(" Printing input BQPInfo hastable");
		logger.debug(this.htBQPInfo.toString());
		logger.debug(" Printing input NWSInfo hastable");
		logger.debug(this.htNWSInfo.toString());
		logger.debug(" Printing the DRInfo");
		logger.debug(String.valueOf(vDRInfo));
		logger.debug(" Printing the FailInfo");
		logger.debug(String.valueOf(vFailInfo));

		// Hashtable of resource name = integer value to index into the
		// subset(1/0) values
		htMapIndex = new Hashtable<String, Integer>(htMDSInfo.size());
		Enumeration e_ht = htMDSInfo.keys();
		int i = 0;
		while (e_ht.hasMoreElements()) {
			String hostName = (String) e_ht.nextElement();
			htMapIndex.put(hostName, new Integer(i++));
		}
		GenerateAndEvaluateAllSubsets();
		// If no subset qualifies, the empty Vector made for this call is returned.
		return vResultResInfo;
	}
}
