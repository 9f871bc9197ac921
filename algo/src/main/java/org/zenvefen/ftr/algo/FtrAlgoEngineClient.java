/*
 * Runs the tradeoff form of FtrAlgoEngine.getFTRSchedule on hand-built inputs for three named grid
 * resources. Each table is keyed by resource name and holds a vector whose entries repeat that
 * name. The same three names appear in the reliability, queue, performance, BQP and NWS tables, so
 * every strategy sees an entry for each resource. Data information is given only for bigred, and
 * the failure list is empty.
 */
package org.zenvefen.ftr.algo;

import java.util.Hashtable;
import java.util.Vector;

import org.zenvefen.ftr.dataTypes.BqpInfo;
import org.zenvefen.ftr.dataTypes.DataInfo;
import org.zenvefen.ftr.dataTypes.NwsInfo;
import org.zenvefen.ftr.dataTypes.PerfInfo;
import org.zenvefen.ftr.dataTypes.QueueInfo;
import org.zenvefen.ftr.dataTypes.ReliabilityInfo;

public class FtrAlgoEngineClient {
   
    public static void main (String[] args) 
    {
     
        // reliability information
        // resource name, vector of reliability information (resource name, node range, failure probability per valTimeUnit seconds)
        Hashtable<String, Vector<ReliabilityInfo>> htRelInfo = new Hashtable<String, Vector<ReliabilityInfo>>();
        // A new Vector is created before each put, because Hashtable stores the reference; reusing
        // one vector would leave every key pointing at the same growing list.
        Vector<ReliabilityInfo> vRelInfo = new Vector<ReliabilityInfo>();
        // Following the argument list described above, 1 and 873 give the node range and 0.002 is
        // the failure probability per 60 seconds; grid-w and bigred use 0.001 and 0.0005 over the
        // same 60-second unit.
        vRelInfo.addElement(new ReliabilityInfo("grid-hg.ncsa.teragrid.org", 1, 873, 0.002, 60));
        htRelInfo.put("grid-hg.ncsa.teragrid.org", vRelInfo);
        vRelInfo = new Vector<ReliabilityInfo>();
        vRelInfo.addElement(new ReliabilityInfo("grid-w.ncsa.teragrid.org", 1, 512, 0.001, 60));
        htRelInfo.put("grid-w.ncsa.teragrid.org", vRelInfo);
        vRelInfo = new Vector<ReliabilityInfo>();
        vRelInfo.addElement(new ReliabilityInfo("bigred.iu.teragrid.org", 1, 512, 0.0005, 60));
        htRelInfo.put("bigred.iu.teragrid.org", vRelInfo);

       /* resource name, vector of queue information */
        Hashtable<String, Vector<QueueInfo>> htMDSInfo = new Hashtable<String,Vector<QueueInfo>>();
        Vector<QueueInfo> vMDSInfo = new Vector<QueueInfo>();
        // Each resource has one queue, and the queue names used here (dque, normal, MED) are the
        // same ones named in that resource's BQP entries below.
        vMDSInfo.addElement(new QueueInfo("grid-hg.ncsa.teragrid.org", "dque", 873, 873));
        htMDSInfo.put("grid-hg.ncsa.teragrid.org", vMDSInfo);
        vMDSInfo = new Vector<QueueInfo>();
        vMDSInfo.addElement(new QueueInfo("grid-w.ncsa.teragrid.org", "normal", 512, 8));
        htMDSInfo.put("grid-w.ncsa.teragrid.org", vMDSInfo);
        vMDSInfo = new Vector<QueueInfo>();
        vMDSInfo.addElement(new QueueInfo("bigred.iu.teragrid.org", "MED", 512, 16));
        htMDSInfo.put("bigred.iu.teragrid.org", vMDSInfo);

        // resource name, vector of application performance (resource name, # processors, run time)
        Hashtable<String, Vector<PerfInfo>> htPerfInfo = new Hashtable<String, Vector<PerfInfo>>();
        Vector<PerfInfo> vPerfInfo = new Vector<PerfInfo>();
        vPerfInfo.addElement(new PerfInfo("grid-hg.ncsa.teragrid.org", 16, 3000));
        htPerfInfo.put("grid-hg.ncsa.teragrid.org", vPerfInfo);
        vPerfInfo = new Vector<PerfInfo>();
        // grid-w is the only resource with two processor counts, 8 processors at 1500 and 16 at
        // 720, so strategies have a size choice there; the other resources list only 16
        // processors.
        vPerfInfo.addElement(new PerfInfo("grid-w.ncsa.teragrid.org", 8, 1500));
        vPerfInfo.addElement(new PerfInfo("grid-w.ncsa.teragrid.org", 16, 720));
        htPerfInfo.put("grid-w.ncsa.teragrid.org", vPerfInfo);
        vPerfInfo = new Vector<PerfInfo>();
        vPerfInfo.addElement(new PerfInfo("bigred.iu.teragrid.org", 16, 1800));
        htPerfInfo.put("bigred.iu.teragrid.org", vPerfInfo);
        
     //resource name, vector of bqp information (resource name, queue name, # processors, # seconds)
        Hashtable<String, Vector<BqpInfo>> htBQPInfo = new Hashtable<String, Vector<BqpInfo>>();
        Vector<BqpInfo> vBQPInfo = new Vector<BqpInfo>();
        // Each resource has a BQP entry for 1 processor and for every processor count in its
        // performance table: grid-hg 1 and 16, grid-w 1, 8 and 16, bigred 1 and 16.
        vBQPInfo.addElement(new BqpInfo("grid-hg.ncsa.teragrid.org", "dque", 1, 9926));
        vBQPInfo.addElement(new BqpInfo("grid-hg.ncsa.teragrid.org", "dque", 16, 242506));
        htBQPInfo.put("grid-hg.ncsa.teragrid.org", vBQPInfo);
        vBQPInfo = new Vector<BqpInfo>();
        vBQPInfo.addElement(new BqpInfo("grid-w.ncsa.teragrid.org", "normal", 1, 14438));
        vBQPInfo.addElement(new BqpInfo("grid-w.ncsa.teragrid.org", "normal", 8, 2438));
        vBQPInfo.addElement(new BqpInfo("grid-w.ncsa.teragrid.org", "normal", 16, 156201));
        htBQPInfo.put("grid-w.ncsa.teragrid.org", vBQPInfo);
        vBQPInfo = new Vector<BqpInfo>();
        // bigred gives -1 for both of its BQP entries, as every NWS entry below does for both of
        // its numbers.
        vBQPInfo.addElement(new BqpInfo("bigred.iu.teragrid.org", "MED", 1, -1));
        vBQPInfo.addElement(new BqpInfo("bigred.iu.teragrid.org", "MED", 16, -1));
        htBQPInfo.put("bigred.iu.teragrid.org", vBQPInfo);
       
       // resource name, vector of nws info
        Hashtable<String, Vector<NwsInfo>> htNWSInfo = new Hashtable<String, Vector<NwsInfo>>();
        // Each resource's NWS vector lists all three resources, including itself, with identical
        // values, and a fresh vector is built for each key as in the other tables.
        Vector<NwsInfo> vNWSInfo = new Vector<NwsInfo>();
        vNWSInfo.addElement(new NwsInfo("grid-hg.ncsa.teragrid.org", -1, -1));
        vNWSInfo.addElement(new NwsInfo("grid-w.ncsa.teragrid.org", -1, -1));
        vNWSInfo.addElement(new NwsInfo("bigred.iu.teragrid.org", -1, -1));
        htNWSInfo.put("grid-hg.ncsa.teragrid.org", vNWSInfo);
        vNWSInfo = new Vector<NwsInfo>();
        vNWSInfo.addElement(new NwsInfo("grid-hg.ncsa.teragrid.org", -1, -1));
        vNWSInfo.addElement(new NwsInfo("grid-w.ncsa.teragrid.org", -1, -1));
        vNWSInfo.addElement(new NwsInfo("bigred.iu.teragrid.org", -1, -1));
        htNWSInfo.put("grid-w.ncsa.teragrid.org", vNWSInfo);
        vNWSInfo = new Vector<NwsInfo>();
        vNWSInfo.addElement(new NwsInfo("grid-hg.ncsa.teragrid.org", -1, -1));
        vNWSInfo.addElement(new NwsInfo("grid-w.ncsa.teragrid.org", -1, -1));
        vNWSInfo.addElement(new NwsInfo("bigred.iu.teragrid.org", -1, -1));
        htNWSInfo.put("bigred.iu.teragrid.org", vNWSInfo);
        
   // dataInfo (string, double)
        Vector<DataInfo> vDRInfo = new Vector<DataInfo>();
	// Only bigred has a data entry, with 475 as its numeric value.
	vDRInfo.addElement(new DataInfo("bigred.iu.teragrid.org", 475));
	
     //vector of failure info (resource name)
        Vector<String> vFailInfo = new Vector<String>();
        
        String appName = "WRF";
        // This deadline of 2520 is less than the 3000 run time listed for grid-hg on 16
        // processors, while grid-w and bigred list shorter run times.
        double deadline = 2520;
        double successProb = 0.94;
      
        FtrAlgoEngine ftralgo = new FtrAlgoEngine();

        // The engine logs the chosen schedule at info level.
        ftralgo.getFTRSchedule(htRelInfo, htPerfInfo, htMDSInfo, htBQPInfo, htNWSInfo, vDRInfo, vFailInfo, appName, deadline, successProb);
   }  
}
