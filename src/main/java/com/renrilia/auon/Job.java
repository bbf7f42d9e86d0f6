/*
 * Holds one server call: its method name, its module and its SOAP parameters. createJob fills
 * these in, records the method name in CentralOperator for the result check in the callers, and
 * returns the same object.
 */
package com.renrilia.auon;

import org.ksoap2.serialization.SoapObject;

public class Job {
    public String JOBNAME;
    public String MODULE;
    public SoapObject PARAMS;

    public Job createJob(
            // Method name is set once the job is created
            String jobName,
            String module,
            SoapObject params
    ) {
        JOBNAME = jobName;
        MODULE = module;
        PARAMS = params;

        CentralOperator.setMETHODNAME(this.JOBNAME);

        return this;
    }
    public Job() {
    }
}
