/*
 * Ranks candidate resources for restarting a job by estimated turnaround time. GetReturnResVector
 * stores the per-host performance, queue, wait-prediction and network tables and the input-data
 * list in fields, removes failed resources from the queue table, then calls getRankedRestartRes.
 * For each remaining host, that method takes the smallest queue wait plus run time over its queues
 * and CPU counts, adds input-transfer time, and keeps hosts whose total is finite and positive.
 * BubbleSort then orders those entries by ascending expected total time, so the first element is
 * the fastest resource.
 */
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
import org.zenvefen.ftr.dataTypes.ScheduleInfo;

public class RankedRestart {
	static Logger logger = Logger.getLogger(RankedRestart.class);
	private Hashtable<String, Vector<PerfInfo>> htPerfInfo;
	private Hashtable<String, Vector<QueueInfo>> htMDSInfo;
	private Hashtable<String, Vector<BqpInfo>> htBQPInfo;
	private Hashtable<String, Vector<NwsInfo>> htNWSInfo;
	private Vector<DataInfo> vDRInfo;
	private double successProb;
	private double deadline;
	/**
	 * Rebuilt on every ranking call and returned to the caller; holds ScheduleInfo entries in
	 * ascending order of total time.
	 */
	private Vector<ScheduleInfo> vResultResInfo=new Vector<ScheduleInfo>();
	
	private Vector<ScheduleInfo> getRankedRestartRes(){
		Vector<ScheduleInfo> vtmpRetResInfo=new Vector<ScheduleInfo>();
		// Reset so that a second call on the same instance does not append to the previous
		// ranking.
		vResultResInfo=new Vector<ScheduleInfo>();
	
		double c=0.0;
		String hostName, optQ, currQ; // resource and queue selection
		int i, optNodes, currNumCpus, currreservedCpus, curroptnodes;//for iterations and computations
		double w, t, h; // quantities which are computed
		double currMin_wPlust, currMin_w, currMin_t; // variables that help computation of optimization
		
		//For every resource: which has queue information      
		/* Figure out minimum nodes required to execute the job on the resource */
		Enumeration e_k=htMDSInfo.keys();
		// Hosts come in the Hashtable's key enumeration order, which is unspecified; it matters
		// only for hosts with equal totals, since the later sort keeps their relative order.
		while(e_k.hasMoreElements()){
			hostName=(String)e_k.nextElement();
			h=Double.POSITIVE_INFINITY;
			
			optNodes=0;
			// This placeholder never reaches the result. The first candidate compared against the
			// infinite minimum replaces it, and a host with no candidate keeps an infinite h and
			// is dropped before any ScheduleInfo is built.
			optQ="wrongQueueName";
			currMin_wPlust=Double.POSITIVE_INFINITY;
			currMin_w=Double.POSITIVE_INFINITY; 
			currMin_t=Double.POSITIVE_INFINITY; 
			
			if(htMDSInfo.containsKey(hostName)){
				Vector<QueueInfo> vResQFreeCpu=htMDSInfo.get(hostName);
				// Vector<QueueInfo> vResQFreeCpu contains all the queues on the hostName resource returned by MDS
				if(vResQFreeCpu!=null && vResQFreeCpu.size()>0){
					Enumeration e=vResQFreeCpu.elements();
					while(e.hasMoreElements()){
						QueueInfo mInfo=(QueueInfo)e.nextElement();
						currNumCpus=mInfo.getTotalCpus();
						currreservedCpus=mInfo.getReservedCpus(); // reserved CPUs
						currQ=mInfo.getQueueName();
						
						// A queue counts as reserved when it has any reserved CPUs; a CPU count
						// that fits inside the reservation then gets zero wait instead of the
						// predicted one.
						boolean isReserved=false;
						if(mInfo.getReservedCpus()>0)
							isReserved=true;
						
						t=Double.POSITIVE_INFINITY;
						curroptnodes=0;
						
						if(htPerfInfo.containsKey(hostName)){
							Vector<PerfInfo> vperfInfo=htPerfInfo.get(hostName);
							if(vperfInfo!=null && vperfInfo.size()>0){
								Enumeration eperf=vperfInfo.elements();
									
								while(eperf.hasMoreElements()){
									PerfInfo pInfo=(PerfInfo)eperf.nextElement();
									// Only performance records with a positive wall time that fit
									// within the queue's total CPUs are candidates; wall time is
									// in seconds, so 7200 becomes t = 2.0 hours.
									if( ((pInfo.getWallTime()/3600)>0.0) && pInfo.getNumCpus()<=currNumCpus  ){
										t=pInfo.getWallTime()/3600;
										curroptnodes=pInfo.getNumCpus();
										
										// The wait stays infinite unless a prediction exists for
										// this exact queue name (ignoring case) and CPU count; if
										// several match, the last one in the vector wins.
										w=Double.POSITIVE_INFINITY;
										if(htBQPInfo.containsKey(hostName)){
											Vector<BqpInfo> vbqpInfo=htBQPInfo.get(hostName);
											if(vbqpInfo!=null && vbqpInfo.size()>0){
												Enumeration ebqp=vbqpInfo.elements();
												while(ebqp.hasMoreElements()){
													BqpInfo bqpInfo=(BqpInfo)ebqp.nextElement();
													if( bqpInfo.getQueueName().equalsIgnoreCase(currQ) && (bqpInfo.getNumCpus()==curroptnodes) ){
														if(!isReserved){
															// A negative predicted wait counts as no prediction
															// and makes this combination unusable; zero is
															// accepted.
															if(bqpInfo.getQueueWaitTime()>=0.0){
																w=bqpInfo.getQueueWaitTime()/3600;
															}
															else{
																w=Double.POSITIVE_INFINITY;
															}
														}
														else{
															if(curroptnodes<=currreservedCpus){
																w=0.0;
															}
															else{
																if(bqpInfo.getQueueWaitTime()>=0.0){
																	w=bqpInfo.getQueueWaitTime()/3600;
																}
																else{
																	w=Double.POSITIVE_INFINITY;
																}
															}
														}
														
													}
												}
											}
										}
										// Because of <=, a later candidate with an equal w+t
										// replaces an earlier one, so ties go to the last queue
										// and record examined.
										if((w+t)<=currMin_wPlust){
											currMin_wPlust= w+t;
											currMin_w=w;
											currMin_t=t;
											optQ=currQ;
											optNodes=curroptnodes;
										}
									}
								}
							}
						}
					}
				}
			}

			// c starts infinite so that a host needing remote data with no usable network link is
			// ranked out; it becomes finite only through the assignments below.
			c=Double.POSITIVE_INFINITY;
			double cTemp=0.0;
			boolean remoteData=false;

			if(vDRInfo!=null && vDRInfo.size()>0){
				Enumeration edr=vDRInfo.elements();
				while(edr.hasMoreElements()){
					DataInfo drInfo=(DataInfo)edr.nextElement();
					// Each drInfo has information of input data
					String srcHost=drInfo.getSrcResource();
					logger.debug("Data source: " + srcHost);
					//For currently looking up a host in the enabled host list
					if(!(srcHost.equalsIgnoreCase(hostName))){
						remoteData=true;
						// Network records are keyed by source host and matched on destination.
						// Only the first record toward this host with non-negative latency and
						// positive bandwidth is used, and the break ends the search.
						if(htNWSInfo.containsKey(srcHost)){
							Vector<NwsInfo> vNWSInfo=htNWSInfo.get(srcHost);
							Enumeration enws=vNWSInfo.elements();
							while(enws.hasMoreElements()){
								NwsInfo nwsInfo=(NwsInfo)enws.nextElement();
								if(hostName.equalsIgnoreCase(nwsInfo.getDestHost())){
									double dataSize=drInfo.getMaxDataSizeInBytes();
									double latency=nwsInfo.getLatency();
									double bandwidth=nwsInfo.getBandwidth();
									logger.debug("Source: " + srcHost + ", Destination: " + hostName + ", Bandwidth: " + bandwidth + ", Latency: " + latency);
									if(latency>=0.0 && bandwidth>0.0){
										// Latency and size/bandwidth are divided by 3600 to turn
										// seconds into hours. For example, size 3.6e9, bandwidth
										// 1e6 and latency 0.36 add 0.0001 + 1.0 = 1.0001.
										cTemp += latency/3600 + (dataSize/bandwidth)/3600 ;
										logger.debug("Communication time: " + cTemp);
										break;
									}
								}
							}
						}
					}
				}
			}
			else
				c = 0.0;
			
			// Data that is all on this host already needs no transfer.
			if(cTemp>0.0 || !remoteData)
				c = cTemp;

			// Continuing the example, t = 2.0 and a predicted wait of 1800 s (w = 0.5) give h =
			// 0.5 + 2.0 + 1.0001 = 3.5001 hours, stored below as 12600.36 s.
			h=currMin_wPlust+c;
			logger.info("h("+ hostName + "): " + h + " | w: " + currMin_w + " | t: " + currMin_t + " | c: " + c);

			// An infinite h means no usable queue/performance pair or unreachable remote data; an
			// h of zero is excluded as well. ScheduleInfo takes seconds, hence each hour value is
			// multiplied by 3600, and the entry is tagged Constants.MIG.
			if(h<Double.POSITIVE_INFINITY && h>0.0){
				// Vector<ScheduleInfo> vtmpRetResInfo contains the estimation results, which helps selecting the minimum turn around time resource				
				vtmpRetResInfo.addElement(new ScheduleInfo(hostName, optQ, optNodes, currMin_w*3600,  currMin_t*3600, c*3600, h*3600, Constants.MIG));
			}
		}
		

		// Expected total times are copied into val, and mapIndex records which entry each position
		// came from, so the index order returned by BubbleSort can be mapped back to entries.
		if(vtmpRetResInfo!=null && vtmpRetResInfo.size()>0){
			int numRes=vtmpRetResInfo.size();
			double[] val=new double[numRes];
			int val_index=0;
			
			Hashtable<Integer, ScheduleInfo> mapIndex=new Hashtable<Integer, ScheduleInfo>();
			
			Enumeration eRetResInfo=vtmpRetResInfo.elements();
			while(eRetResInfo.hasMoreElements()){
				ScheduleInfo curr_sched=(ScheduleInfo)eRetResInfo.nextElement();
				val[val_index]=curr_sched.getExpTotalTime();
				mapIndex.put(new Integer(val_index), curr_sched);
				val_index++;
			}
			
			// BubbleSort also reorders val in place; only the returned index order is used
			// afterward.
			int[] sort_index=BubbleSort(val,numRes);
			
			
			for(i=0;i<numRes; i++){
				vResultResInfo.addElement(mapIndex.get(new Integer(sort_index[i])));
			}
		}

	return vResultResInfo;
	}
	
	/**
	 * Returns the positions of val in ascending order of value, e.g. val {5, 2, 9} gives {1, 0,
	 * 2}, and leaves val itself sorted. It swaps only on strict greater-than, so equal values keep
	 * their original order. Each pass carries the largest remaining value to the end, so n shrinks
	 * by one, and a pass without swaps ends the loop early; numRes of 0 or 1 returns the identity
	 * order.
	 */
	private int[] BubbleSort(double[] val, int numRes) {
		int i=0;
		int[] sort_index=new int[numRes];
		for(i=0;i<numRes;i++)
			sort_index[i]=i;
		
		boolean flag=true;    // set flag to true to begin initial pass 
		int n=numRes;	
		while ( flag && (n>1)) {
          flag=false ;    // reset flag to false to check for future swaps 
          for ( i=0 ; i < (n-1) ; i++) {
               if ( val[i] > val[i+1] ) {
               		   // swap function
               		   double tmp=val[i];
                       val[i]=val[i+1];
                       val[i+1]=tmp;
                       
                       int tmp_index=sort_index[i];
                       sort_index[i]=sort_index[i+1];
                       sort_index[i+1]=tmp_index; 
                       
                       flag = true;   // if a swap occurs, set flag to true to indicate possible future swaps
                    }
	     	}
          n-- ;
		}	
	
		return sort_index;
	}
	
	/**
	 * Entry point; the deadline arrives in seconds and is stored in hours. The tables are stored
	 * as references, so removing failed resources below also removes them from the caller's queue
	 * table.
	 */
	public Vector<ScheduleInfo> GetReturnResVector(Hashtable<String, Vector<PerfInfo>> htPerfInfo, Hashtable<String, Vector<QueueInfo>> htMDSInfo, Hashtable<String, Vector<BqpInfo>> htBQPInfo, Hashtable<String, Vector<NwsInfo>> htNWSInfo, Vector<DataInfo> vDRInfo, Vector<String> vFailInfo, String appName, double deadline, double successProb){
		this.htPerfInfo=htPerfInfo;
		this.htMDSInfo=htMDSInfo;
		this.htBQPInfo=htBQPInfo;
		this.htNWSInfo=htNWSInfo;
		this.vDRInfo=vDRInfo;
		this.deadline=deadline/3600;
		this.successProb=successProb;
		
		logger.debug(" Printing input MDSInfo hastable");
		logger.debug(this.htMDSInfo.toString());		
		
		// Each named failed resource is dropped from the queue table, and since ranking iterates
		// only that table's keys, it cannot appear in the result; names not in the table (an
		// exact, case-sensitive key match) are ignored.
		if(vFailInfo!=null && vFailInfo.size()>0){		
			Enumeration efail=vFailInfo.elements();
			while(efail.hasMoreElements()){
				String failRes=(String)efail.nextElement();
				if(this.htMDSInfo.containsKey(failRes)){
					this.htMDSInfo.remove(failRes);
				}			
			}
		}
		logger.debug(" Printing output MDSInfo hastable");
		logger.debug(this.htMDSInfo.toString());		
		
		
		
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
		
		// The returned vector is also kept in vResultResInfo until the next call replaces it.
		vResultResInfo=getRankedRestartRes();
		return vResultResInfo;
	}
	
}
