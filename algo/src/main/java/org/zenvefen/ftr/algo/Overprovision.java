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

public class Overprovision {

	static Logger logger = Logger.getLogger(Overprovision.class);
	
	private int                             length;
	private Hashtable<String,Vector<ReliabilityInfo>>    htRelInfo;
	private Hashtable<String,Vector<PerfInfo>>    htPerfInfo;
	private Hashtable<String,Vector<QueueInfo>>    htMDSInfo;
	private Hashtable<String,Vector<BqpInfo>>   htBQPInfo;
	private Hashtable<String,Vector<NwsInfo>>   htNWSInfo;
	private Vector<DataInfo>                vDRInfo;
	
	private double successProb;  // Desired success probability.
	private double deadline;     // in hours
	
	private int            flag = 0;
	private Hashtable<String, Integer> htMapIndex;
	private Vector<ScheduleInfo>   vResultResInfo = new Vector<ScheduleInfo>();	
	
	/**
	 * Recursively fills subset[0..positions-1] with strictly increasing indices in 0..length-1, so
	 * each subset of size positions is produced exactly once; with length 3 and positions 2 it
	 * yields {0,1}, {0,2}, {1,2}.
	 */
	private void generate (int[] subset, int position, int positions) {
        
	// Procedure to recursively generate subsets
         
		if(position < positions) {
                if (position == 0) {
                  for (int i = 0; i < length; i++) {
                    subset[position] = i;
                    generate (subset, position + 1, positions);
                  }

                 } else { 
                   // Starting one past the previous index keeps the entries ascending, which
                   // output relies on to build the mask in a single pass.
                   for (int i = subset[position-1]+1; i < length; i++) {
                     subset[position] = i;
                     generate (subset, position + 1, positions);
                   }
                 }
                } else { 
                  output (subset,positions);
                }
	 
        }
	
       /**
        * Turns the ascending index list into a 0/1 mask over all length sites; with length 4 and
        * subset {1,3} the mask is 0,1,0,1.
        */
       private void output (int[] subset, int curr_len) {
         
	// Procedure that actually finds out which sites to select and
        // then finds out the optimal schedule and reliability measure	
        // and prints them
                
         int[] tmpSubset = new int[length];
         
         
         int index = 0;
         for (int i = 0; i < length; i++) {
           if(index < curr_len && subset[index] == i) {
	           tmpSubset[i] = 1;
		   index = index + 1;
	   }  
           else          	   
	           tmpSubset[i] = 0;
	  
         }
         
         // Once flag is set, later subsets are still enumerated but never evaluated, so only the
         // first accepted subset is kept in vResultResInfo.
         if(flag == 0 && evaluateCondition(tmpSubset)) {   // if satisfied only return the first solution obtained 
          logger.debug("Condition satisfied by Overprovisioning !!!");
          flag = 1;
         }
        
       }
       
       /**
        * Scores one subset of sites; on success it replaces vResultResInfo with that subset's
        * schedules and returns true.
        */
       private boolean evaluateCondition(int[] resseq) {
         
	Hashtable<String,Vector<QueueInfo>> htTmpMDSInfo = new Hashtable<String,Vector<QueueInfo>>();
	 
	for(int index =0; index < length; index++)
	{ 
	 if(resseq[index] == 1) {	 
          Enumeration  e_k = htMDSInfo.keys();
          while(e_k.hasMoreElements()) {
	  
	   String hostName  = (String) e_k.nextElement();
	   // Mask position index is the number htMapIndex assigned to the host, so the mapping must
	   // come from the same htMDSInfo keys after failed hosts are removed.
	   if((htMapIndex.get(hostName)).intValue() == index)
	   { 
	    htTmpMDSInfo.put(hostName,htMDSInfo.get(hostName));
	   }
	  }
	 } 
	}
	
	Vector<ScheduleInfo> vtmpRetResInfo = new Vector<ScheduleInfo>();

        double product_m = 1.0;
	Vector<Double> h_vector =  new Vector<Double>();
        double h_min = Double.POSITIVE_INFINITY;    // to keep track of minimum value of h
        double h_max = 0;    // to keep track of maximum value of h

        
       	Enumeration e_k = htTmpMDSInfo.keys();
        while(e_k.hasMoreElements()) {
	 double m = 1.0;
         String hostName  = (String) e_k.nextElement();
	 
	// For each site, find the minimum h and return the optimal resource (from
	// the same site, with corresponding optimal processor requirement, queue name and the 
	// corresponding reliability measure.
	
	double h = Double.POSITIVE_INFINITY;
	
	 int optNodes = 0;
	 String optQ = "fooAni";
	 double currMin_wPlust = Double.POSITIVE_INFINITY;
	 double currMin_w = Double.POSITIVE_INFINITY;
	 double currMin_t = Double.POSITIVE_INFINITY;

         // Find the best resource, i.e., one that corresponding to Minimum h
         if(htMDSInfo.containsKey(hostName)) {
	 Vector<QueueInfo> vResQFreeCpu = htMDSInfo.get(hostName); 
         if(vResQFreeCpu != null && vResQFreeCpu.size() > 0) {
	    	      	   
          Enumeration e = vResQFreeCpu.elements();
          while(e.hasMoreElements()) {
            QueueInfo mInfo = (QueueInfo)e.nextElement() ;	      
            int  currNumCpus = mInfo.getTotalCpus();
	    int  currreservedCpus = mInfo.getReservedCpus();
	    String currQ  = mInfo.getQueueName();
	    
	    boolean isReserved = false;
	    if(mInfo.getReservedCpus() > 0)
	    { isReserved = true;}
	    
	    double t = Double.POSITIVE_INFINITY;      // in hours
	    int curroptnodes = 0;
	   
	    if(htPerfInfo.containsKey(hostName)) {
	      	   	          
            Vector<PerfInfo> vperfInfo = htPerfInfo.get(hostName);
            if(vperfInfo != null && vperfInfo.size() > 0) {
              Enumeration eperf = vperfInfo.elements();
              while(eperf.hasMoreElements()) {
                PerfInfo pInfo = (PerfInfo) eperf.nextElement() ;
                if(((pInfo.getWallTime()/3600.0) > 0) && (pInfo.getNumCpus() <= currNumCpus)) {
                 t = (pInfo.getWallTime()/3600.0); // in hours  
		 curroptnodes = pInfo.getNumCpus();
		 
                 double w = 0.0;
                 if(htBQPInfo.containsKey(hostName)) {
		   Vector<BqpInfo> vbqpInfo = htBQPInfo.get(hostName);
		   
		   if(vbqpInfo != null && vbqpInfo.size() > 0) {
                     Enumeration ebqp = vbqpInfo.elements();
	             while(ebqp.hasMoreElements()) {
		       BqpInfo bqpInfo = (BqpInfo) ebqp.nextElement();
		       if((bqpInfo.getQueueName()).equalsIgnoreCase(currQ) && (bqpInfo.getNumCpus() == curroptnodes)) {
		         // A queue without reservation with no positive reported wait gets an infinite
		         // wait; if no BQP entry matches the queue and CPU count, w stays 0.
		         if(!isReserved) {
		          if(bqpInfo.getQueueWaitTime() > 0)
		            w = bqpInfo.getQueueWaitTime()/3600.0;
		          else 
		           w = Double.POSITIVE_INFINITY;  
			 }	  
	                 else {
		          // On a reserved queue the wait is zero only when the job's CPUs fit inside the
		          // reserved CPUs.
		          if(curroptnodes <= currreservedCpus)
	                   w = 0.0;
	                  else {
		           if(bqpInfo.getQueueWaitTime() > 0)
		            w = bqpInfo.getQueueWaitTime()/3600.0;
		           else
		       	    w = Double.POSITIVE_INFINITY;  
		          }
	         	} 	  
		       }		     
		     }
		   }
		}
		                        
                    // Picks the queue and CPU count with the smallest wait plus run time; using <=
                    // means a later tie replaces an earlier one.
                    if((w + t) <= currMin_wPlust) {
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
	// Find the amount of data to transfer and its corresponding transfer time
        
        double c = 0;
         if(htNWSInfo.containsKey(hostName)) {
         Vector<NwsInfo> vNWSInfo = htNWSInfo.get(hostName);
    
	if (vNWSInfo != null && vNWSInfo.size() > 0 && vDRInfo != null && vDRInfo.size() > 0) {
	
	 Enumeration edr = vDRInfo.elements();
         while(edr.hasMoreElements()) {  // for each entry in DRInfo
          DataInfo drInfo = (DataInfo) edr.nextElement();
	
	   Enumeration enws = vNWSInfo.elements();
           while(enws.hasMoreElements()) {
	    NwsInfo nwsInfo = (NwsInfo) enws.nextElement();
	     if((drInfo.getSrcResource()).equalsIgnoreCase(nwsInfo.getSrcHost())) {
	      double dataSize         = drInfo.getMaxDataSizeInBytes();
	      double latency          = nwsInfo.getLatency();
	      double bandwidth        = nwsInfo.getBandwidth();        
	      
	      if(latency >= 0 && bandwidth > 0) {
	        // Both latency and size/bandwidth are taken as seconds and converted to hours; 1e9
	        // bytes at 1e6 per second adds 1000 s, about 0.278 h.
	        c = c + (latency/3600.0) + (dataSize/bandwidth)/3600.0;	
	       } 	
	     }
	   }
        } 
       }
   }   
         // If no perf entry fits the queues, currMin_wPlust stays infinite, so h is infinite and
         // the site's m becomes 1.
         h = currMin_wPlust + c;
        
        logger.info("h(" + hostName +"): " + h + " | w: " + currMin_w + " | t: " + currMin_t + " | c: " + c);
	   
	   h_vector.addElement(new Double(h));

	// Determine reliability of the selected resource			
           
	   double p = 1.0;
           String  timeUnit = "SEC";
	   int valTimeUnit = 60;

      if(htRelInfo.containsKey(hostName)) {
         Vector<ReliabilityInfo> vrelInfo = htRelInfo.get(hostName);
         
	if (vrelInfo != null && vrelInfo.size() > 0) {
          Enumeration erel = vrelInfo.elements();
          while(erel.hasMoreElements()) {
            ReliabilityInfo rInfo = (ReliabilityInfo) erel.nextElement();
              // The last reliability entry whose node range covers optNodes wins; with none, p
              // stays 1.0 and m is 1 for any positive h.
              if((rInfo.getNodeRangeMin()) <= optNodes && rInfo.getNodeRangeMax() >= optNodes) { 
	        // The time unit of the failure information is taken as SEC
	        if(rInfo.getFailProb() >= 0) {
		 p = rInfo.getFailProb();
		 timeUnit = "SEC";
		 valTimeUnit = rInfo.getValTimeUnit();
	        }
	       }
	     }
          }
        }
	
	   // m is the chance the site fails within h hours; product_m is then the chance every chosen
	   // site fails, and 1 - product_m the chance at least one succeeds.
	   m = evaluateM(p,timeUnit,valTimeUnit,h);
	
           logger.debug("m(" + hostName + "): " + m);

	 product_m = product_m * m;

	 // Save current values to be used for display
	
         vtmpRetResInfo.addElement(new ScheduleInfo(hostName,optQ,optNodes,currMin_w*3600,
          currMin_t*3600,c*3600,h*3600,Constants.OVP));	
       }   

        // find h_min and h_max
	
       if(h_vector != null && h_vector.size() > 0) {
        Enumeration e5 = h_vector.elements();
        while(e5.hasMoreElements()) {  
             Double h_curr = (Double) e5.nextElement();
	      
             if(h_curr < h_min)
	     {
              h_min = h_curr;
	     }
         }
       }
      
       if(h_vector != null && h_vector.size() > 0) {
        Enumeration e5 = h_vector.elements();
        while(e5.hasMoreElements()) {  
             Double h_curr = (Double) e5.nextElement();
	      
             if(h_curr > h_max)
	     {
              h_max = h_curr;
	     }
         }
       }
	
      logger.debug("1-product_m : " + (1-product_m) + " successProb: " + successProb);

      logger.debug("h_min: " + h_min + " deadline: " + (deadline < 0? "Unspecified" : deadline));
      
      logger.debug("h_max: " + h_max + " deadline: " + (deadline < 0? "Unspecified" : deadline));
       
      // Apply Pseudo algorithm for generating solution
      
      if(deadline < 0) //unspecified
      {
        if((1 - product_m) >= successProb) {
         vResultResInfo   = vtmpRetResInfo;
         return true;
        } 
        else
         return false;
        
       } else {
         // The deadline is checked against h_max, so the slowest selected site must finish in
         // time.
         if(((1-product_m) >= successProb) && (h_max <= deadline)) {
  	   vResultResInfo   = vtmpRetResInfo;
           return true;
         } 
         else
          return false;
       
      }
 }
	
		
  /**
   * Sums p(1-p)^i for i from 1 to ceil(h); an infinite h gives 1.
   */
  private double  evaluateM(double p, double h) {
	
  double m = 0;
	
  if(h == Double.POSITIVE_INFINITY) {
   m = 1.0;
   } else {
	int ceil_h = (int) Math.ceil(h);

	for(int i =1; i <= ceil_h; i++) {
	  double one_minusP = (1 - p);
	  m = m + (Math.pow(one_minusP,i) * p);
	}	
     }
	
	return m;
  }  
  
  /**
   * Treats each valTimeUnit span as one trial with failure probability p; for h = 0.5, valTimeUnit
   * 60 and p = 0.01 this gives 30 trials and m = 1 - 0.99^30, about 0.26.
   */
  private double  evaluateM(double p, String timeUnit, 
		                  int valTimeUnit, double h) {
	double m = 0;
	int numTrials = 1;
        double totTime = 0;
	
	double one_minusP = (1 - p);
	
	if(h == Double.POSITIVE_INFINITY) {
         m = 1.0;
        } else if((timeUnit).equalsIgnoreCase("SEC")) {
	  
	 totTime = h*3600; // in secs
         // calculate number of trials 
         numTrials = (int)Math.ceil(totTime/valTimeUnit);
          
	  // When h is 0, numTrials is 0 and m becomes 0 for any p.
	  m = 1 - Math.pow(one_minusP, numTrials);
	  
  	} else if((timeUnit).equalsIgnoreCase("MIN")) {
  	  
        totTime = h*60; // in min
        // calculate number of trials 
        numTrials = (int)Math.ceil(totTime/valTimeUnit);
       
        m = 1 - Math.pow(one_minusP, numTrials);
          
  	} else if((timeUnit).equalsIgnoreCase("HR")) {
  	  
        totTime = h; 
        // calculate number of trials 
        numTrials = (int)Math.ceil(totTime/valTimeUnit);
        
        m = 1 - Math.pow(one_minusP, numTrials);
  	} else {
  	 
   	   // assume no information about this site at all
         
          logger.debug("Wrong specification of failure probability information");
          logger.debug("Assuming failure probability as 1.0 for current job on the current resource");
          
   	   m = 1.0;
  	}
	
	return m;
  }
  
  // This procedure generates all the subsets and then calls the evaluation procedure
  
  private void GenerateAndEvaluateAllSubsets() {

    // Sizes run from 0 upward, so the first accepted subset uses the fewest sites; the empty
    // subset gives product_m = 1 and is accepted only when successProb is 0 or less.
    for (int i = 0; i <= length; i++) {   // i <= length gives all combination, including 0000 generation
      int[] subset = new int[length];
       if(flag == 0)
        generate(subset,0,i);
      }
    
     return;
   }
  
  public Vector<ScheduleInfo> GetReturnResVector   (Hashtable<String,Vector<ReliabilityInfo>>    htRelInfo,
                                                Hashtable<String,Vector<PerfInfo>>    htPerfInfo,
                                                Hashtable<String,Vector<QueueInfo>>    htMDSInfo,
                                                Hashtable<String,Vector<BqpInfo>>   htBQPInfo,
                                                Hashtable<String,Vector<NwsInfo>>   htNWSInfo,
                                                Vector<DataInfo>                vDRInfo,
						Vector<String> vFailInfo,
						String appName,
                                                double deadline,
						double successProb)
    {
	  
	this.htRelInfo 	= htRelInfo;
	this.htPerfInfo 	= htPerfInfo;
	this.htMDSInfo          = htMDSInfo;
	this.htBQPInfo          = htBQPInfo;
	this.htNWSInfo          = htNWSInfo;
	this.vDRInfo            = vDRInfo;
	// The deadline arrives in seconds and is compared in hours; a negative value means no
	// deadline.
	this.deadline           = deadline/3600.0;   // save in terms of hours
	this.successProb        = successProb;
	flag = 0;
	vResultResInfo = new Vector<ScheduleInfo>();
	
	logger.debug(" Printing input MDSInfo hastable");
        logger.debug(htMDSInfo.toString());
	
	 // Now, go through the failed set of resources and remove them from this htMDSInfo
	 if(vFailInfo != null && vFailInfo.size() > 0) {
	  // Failed hosts are removed from the caller's own htMDSInfo table, so the removal outlasts
	  // this call.
	  Enumeration efail = vFailInfo.elements();
          while(efail.hasMoreElements()) { // for each failed resource
	   String failRes =  (String) efail.nextElement();
	   if(htMDSInfo.containsKey(failRes))
            htMDSInfo.remove(failRes);
	  
	   }
	 }
	
	 logger.debug(" Printing output MDSInfo hastable");
        logger.debug(htMDSInfo.toString());
	
         // Find the number of elements in htMDSInfo and store in length variable
	if(htMDSInfo != null) {
	 // length is taken after failed hosts are removed, so only the remaining hosts take part in
	 // subsets.
	 length = htMDSInfo.size();
        }
         else 
         length = 0;    
	
        	logger.debug(" Printing input RelInfo hastable");
                              logger.debug(htRelInfo.toString());
	      

               logger.debug(" Printing input PerfInfo hastable");
                               logger.debug(htPerfInfo.toString());
	      

        logger.debug(" Printing input BQPInfo hastable");
                              logger.debug(htBQPInfo.toString());
	      

        	logger.debug(" Printing input NWSInfo hastable");
                logger.debug(htNWSInfo.toString());
	      

        logger.debug(" Printing the DRInfo");
                      logger.debug(String.valueOf(vDRInfo));
	      
          
        logger.debug(" Printing the FailInfo");
                      logger.debug(String.valueOf(vFailInfo));
	
	 // Now, with the remaining set of resources, find the optimal resource on each site
	 // and apply reliability criterion to successively find a subset of resources, such that
	 // they have a combined reliability larger than a given threshold.
	
	// allocate corresponding hastable entries for each hostName
	htMapIndex = new Hashtable<String,Integer>(htMDSInfo.size());
        // Assigns indices 0..length-1 in key enumeration order; these are the bit positions the
        // subset masks refer to.
        Enumeration  e_ht = htMDSInfo.keys();
        int i = 0;
	while(e_ht.hasMoreElements()) {
	  
	  String hostName  = (String) e_ht.nextElement();
	  htMapIndex.put(hostName, new Integer(i++));
	}  
        
	
        GenerateAndEvaluateAllSubsets();
      
        // If no subset passes, this is the empty vector made for this call.
        return vResultResInfo;
    }

}
