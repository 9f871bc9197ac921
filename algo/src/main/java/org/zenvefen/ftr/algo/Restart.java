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

/**
 * Implements the Restart reliability-aware scheduling algorithm.
 */
public class Restart {

	static Logger logger = Logger.getLogger(Restart.class);

	private Hashtable<String, Vector<ReliabilityInfo>> htRelInfo;
	private Hashtable<String, Vector<PerfInfo>> htPerfInfo;
	private Hashtable<String, Vector<QueueInfo>> htMDSInfo;
	private Hashtable<String, Vector<BqpInfo>> htBQPInfo;
	private Hashtable<String, Vector<NwsInfo>> htNWSInfo;
	private Vector<DataInfo> vDRInfo;
	private double successProb;
	private double deadline;
	private Vector<ScheduleInfo> vResultResInfo = new Vector<ScheduleInfo>();
	
	/**
	 * Performs the Restart algorithm.
	 * @return A vector of ScheduleInfo objects.
	 */
	private Vector<ScheduleInfo> getRestartRes() {
		double h_min = Double.POSITIVE_INFINITY;
		ScheduleInfo retSchedInfo = new ScheduleInfo();
		vResultResInfo = new Vector<ScheduleInfo>();

		double c = 0.0;
		String hostName, optQ, currQ, timeUnit; // resource, queue and time unit selection
		int optNodes, currNumCpus, currreservedCpus, curroptnodes, valTimeUnit;//for iterations and computations
		double w, t, m, p, h; // quantities which are computed
		double currMin_wPlust, currMin_w, currMin_t; // variables that help computation of optimization

		/* For every resource: which has queue information. Figure out minimum nodes required to execute the job on the resource */
		Enumeration e_k = htMDSInfo.keys();
		
		while (e_k.hasMoreElements()) {
			hostName = (String) e_k.nextElement();
			h = Double.POSITIVE_INFINITY;
			m = 1;
			optNodes = 0;
			optQ = "wrongQueueName";
			currMin_wPlust = Double.POSITIVE_INFINITY;
			currMin_w = Double.POSITIVE_INFINITY;
			currMin_t = Double.POSITIVE_INFINITY;

			if (htMDSInfo.containsKey(hostName)) {
				Vector<QueueInfo> vResQFreeCpu = htMDSInfo.get(hostName);
				// Vector<QueueInfo> vResQFreeCpu contains all the queues on the
				// hostName resource returned by MDS
				if (vResQFreeCpu != null && vResQFreeCpu.size() > 0) {
					Enumeration e = vResQFreeCpu.elements();
					while (e.hasMoreElements()) {
						QueueInfo mInfo = (QueueInfo) e.nextElement();
						currNumCpus = mInfo.getTotalCpus();
						currreservedCpus = mInfo.getReservedCpus(); // reserved
																	// CPUs
						currQ = mInfo.getQueueName();

						boolean isReserved = false;
						if (mInfo.getReservedCpus() > 0)
							isReserved = true;

						t = Double.POSITIVE_INFINITY;
						curroptnodes = 0;

						if (htPerfInfo.containsKey(hostName)) {
							Vector<PerfInfo> vperfInfo = htPerfInfo.get(hostName);
							if (vperfInfo != null && vperfInfo.size() > 0) {
								Enumeration eperf = vperfInfo.elements();

								while (eperf.hasMoreElements()) {
									PerfInfo pInfo = (PerfInfo) eperf
											.nextElement();

									if (((pInfo.getWallTime()) / 3600) > 0.0
											&& pInfo.getNumCpus() <= currNumCpus) {
										t = pInfo.getWallTime() / 3600;
										curroptnodes = pInfo.getNumCpus();

										// Unlike the ranked variant, a missing BQP prediction
										// counts as no wait here. Only a matching entry with a
										// wait of zero or less makes w infinite.
										w = 0.0;
										if (htBQPInfo.containsKey(hostName)) {
											Vector<BqpInfo> vbqpInfo = htBQPInfo.get(hostName);
											if (vbqpInfo != null
													&& vbqpInfo.size() > 0) {
												Enumeration ebqp = vbqpInfo.elements();
												while (ebqp.hasMoreElements()) {
													BqpInfo bqpInfo = (BqpInfo) ebqp.nextElement();
													if (bqpInfo.getQueueName().equalsIgnoreCase(currQ) 
															&& (bqpInfo.getNumCpus() == curroptnodes)) {
														
														if (!isReserved) {
															if (bqpInfo.getQueueWaitTime() > 0.0)
																w = bqpInfo.getQueueWaitTime()/ 3600;
															else
																w = Double.POSITIVE_INFINITY;
														} else {
															if (curroptnodes <= currreservedCpus)
																w = 0.0;
															else {
																if (bqpInfo.getQueueWaitTime() > 0.0)
																	w = bqpInfo.getQueueWaitTime()/ 3600;
																else
																	w = Double.POSITIVE_INFINITY;
															}
														}

													}
												}
											}
										}
										// Because the test is <=, the later entry wins a tie.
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
			} // Computation for h complete

			// c: Communication cost. Exists if and only if there is a non-null DataInfo object
			// and NWSInfo object. Latency and transfer time are given in seconds;
			// convert communication time to hours and then add

			c = 0.0;

			// The NWS entries are looked up by this host as the destination and matched to each
			// data item by source host. Every matching entry adds its cost, so duplicate entries
			// for the same source are counted twice.
			if (htNWSInfo.containsKey(hostName)) {
				Vector<NwsInfo> vNWSInfo = htNWSInfo.get(hostName);
				if (vNWSInfo != null && vNWSInfo.size() > 0) {
					if (vDRInfo != null && vDRInfo.size() > 0) {
						Enumeration edr = vDRInfo.elements();
						
						while (edr.hasMoreElements()) {
							DataInfo drInfo = (DataInfo) edr.nextElement();
							// Each drInfo has information of input data
								Enumeration enws = vNWSInfo.elements();
								while (enws.hasMoreElements()) {
									NwsInfo nwsInfo = (NwsInfo) enws.nextElement();
									if (drInfo.getSrcResource().equalsIgnoreCase(nwsInfo.getSrcHost())) {
										double dataSize = drInfo.getMaxDataSizeInBytes();
										double latency = nwsInfo.getLatency();
										double bandwidth = nwsInfo.getBandwidth();
										if (latency >= 0.0 && bandwidth > 0.0) {
											c += (latency/3600) + ((dataSize / bandwidth)/3600);
										}
									}
								}
						}
					}
				}
			} // Computation for c complete
			
			// If h(ri) is valid, this resource is a potential candidate
			h = currMin_wPlust + c;
			
			logger.info("h(" + hostName + "): " + h + " | w: " + currMin_w + " | t: " + currMin_t + " | c: " + c);

			//Data collection for m(ri)
			p = 1; 
			// timeUnit is always "SEC", so valTimeUnit is the length of one trial interval in
			// seconds, 60 by default.
			timeUnit = "SEC";
			valTimeUnit = 60;
			if(htRelInfo.containsKey(hostName)) {
				Vector<ReliabilityInfo> vrelInfo=htRelInfo.get(hostName);
				if(vrelInfo!=null && vrelInfo.size()>0) {
					Enumeration erel=vrelInfo.elements();
					while(erel.hasMoreElements()){
						ReliabilityInfo rInfo=(ReliabilityInfo)erel.nextElement();
						if(rInfo.getNodeRangeMin()<=optNodes && 
								rInfo.getNodeRangeMax()>=optNodes &&
								rInfo.getFailProb()>=0.0){											
							p=rInfo.getFailProb();
							timeUnit="SEC";
							valTimeUnit=rInfo.getValTimeUnit();
						}
					}
				}
			}
			// For example, p = 0.01, h = 1 hour and valTimeUnit = 60 give 3600/60 = 60 trials, so
			// m = 1 - 0.99^60 ≈ 0.453.
			m=evaluateM(p, timeUnit, valTimeUnit, h);
			logger.debug("m(" + hostName + "): " + m);

			//Check whether this resource satisfies the users' constraints
			logger.debug("1-m : " + (1.0-m) + " successProb: " + successProb + " | deadline: " + ((deadline < 0)? "Unspecified":deadline) + " h: " + h);
			
			// A negative deadline means none was given. It stays negative after the division by
			// 3600.
			if (deadline < 0) {
				if ((1.0 - m >= successProb) && 
						(h < h_min) ) {
					retSchedInfo = new ScheduleInfo(hostName, optQ, optNodes,
							currMin_w * 3600, currMin_t * 3600, c * 3600, h * 3600, 
							Constants.RST);
					
					h_min = h;
				}

			} else {
				// Strict < on both h_min and the deadline means the host seen first wins a tie,
				// and that order is the Hashtable's key enumeration order.
				if (h < deadline && 
						(1.0 - m >= successProb) && 
						h < h_min) {
					retSchedInfo = new ScheduleInfo(hostName, optQ, optNodes,
							currMin_w * 3600, currMin_t * 3600, c * 3600, h * 3600, 
							Constants.RST);
					
					h_min = h;
				}
			}
		} //end of while for iterating over all of the enabled resources for the current user

		// Return a valid resource if and only if we find it in the while loop
		if (retSchedInfo != null && retSchedInfo.getResourceName() != null) {
			vResultResInfo.addElement(retSchedInfo);
			logger.debug("Condition satisfied by Restart !!!");
		}

		return vResultResInfo;
	}
	
	/**
	 * Uses the geometric distribution to evaluate m(r_i).
	 * @param p The failure probability.
	 * @param h The number of hours.
	 * @return The expected value for m(r_i).
	 */
	private double evaluateM(double p, double h) {
		double m = 0.0;

		if (h == Double.POSITIVE_INFINITY)
			m = 1;
		else {
			int ceil_h = (int) Math.ceil(h); // 'p' fails during the first 'h'
												// hours
			for (int i = 1; i <= ceil_h; i++) {
				double one_minusP = 1 - p;
				m += Math.pow(one_minusP, i) * p;
			}
		}

		return m;
	}
	
	/**
	 * Evaluates m(r_i) as the probability of at least one failure over the number of
	 * intervals of length valTimeUnit (expressed in timeUnit) needed to cover h hours.
	 */
	private double evaluateM(double p, String timeUnit, int valTimeUnit, double h) {
		int numTrials = 1;
		double totTime = 0.0;
		double m = 0.0; // default
		double one_minusP = 1 - p;

		if (h == Double.POSITIVE_INFINITY)
			m = 1;
		else if (timeUnit.equalsIgnoreCase("SEC")) {
			totTime = h * 3600; // get the value in seconds
			// Rounding up makes a partial interval count as a full trial. For example, 0.5 hours
			// in 600 s intervals gives 1800/600 = 3 trials, so m = 1 - (1-p)^3.
			numTrials = (int) Math.ceil((totTime / valTimeUnit)); // in how many trials we need to finish this amount of time
			//Formula for t sec task
			m = 1 - Math.pow(one_minusP, numTrials);
		}

		else if (timeUnit.equalsIgnoreCase("MIN")) {
			totTime = h * 60; // get the value in minutes
			numTrials = (int) Math.ceil((totTime / valTimeUnit)); // in how many trials we need to finish this amount of time
			//Formula for t min task
			m = 1 - Math.pow(one_minusP, numTrials);
		}

		else if (timeUnit.equalsIgnoreCase("HR")) {
			totTime = h; // get the value in hours
			numTrials = (int) Math.ceil((totTime / valTimeUnit)); // in how many trials we need to finish this amount of time
			//Formula for t hrs task
			m = 1 - Math.pow(one_minusP, numTrials);
		} else {
			logger.debug("Wrong specification of failure probability information");
			logger.debug("Assuming failure probability as 1.0 for current job on the current resource");
			m = 1.0;
		}
		return m;
	}
	

	public Vector<ScheduleInfo> GetReturnResVector(Hashtable<String, Vector<ReliabilityInfo>> htRelInfo, Hashtable<String, Vector<PerfInfo>> htPerfInfo, Hashtable<String, Vector<QueueInfo>> htMDSInfo, Hashtable<String, Vector<BqpInfo>> htBQPInfo, Hashtable<String, Vector<NwsInfo>> htNWSInfo, Vector<DataInfo> vDRInfo, Vector<String> vFailInfo, String appName, double deadline, double successProb){
		this.htRelInfo = htRelInfo;
		this.htPerfInfo = htPerfInfo;
		this.htMDSInfo = htMDSInfo;
		this.htBQPInfo = htBQPInfo;
		this.htNWSInfo = htNWSInfo;
		this.vDRInfo = vDRInfo;
		this.deadline = deadline/3600;  // converting from second to hour
		this.successProb = successProb;

		logger.debug("Printing input MDSInfo hastable");
		logger.debug(this.htMDSInfo.toString());

		// Failed hosts are removed from the caller's table in place. This must happen before
		// getRestartRes, which iterates over htMDSInfo.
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

		vResultResInfo = getRestartRes();

		return vResultResInfo;
	}
}
