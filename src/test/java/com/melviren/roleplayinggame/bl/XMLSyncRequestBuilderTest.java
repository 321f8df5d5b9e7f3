/*
 * Builds a sync request with XMLSyncRequestBuilder.xmlGenerator from a GangInfo with id 42 and a
 * SyncInfo holding one performed job. It then checks the decoded XML for the gang id, the job
 * entry and the closing tags.
 */
package com.melviren.roleplayinggame.bl;

import static org.junit.Assert.assertTrue;

import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.bo.SyncIndivisualJobPerformed;
import com.melviren.roleplayinggame.bo.SyncInfo;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.net.URLDecoder;

import org.junit.After;
import org.junit.Test;

public class XMLSyncRequestBuilderTest {

	@After
	public void clearState() {
		// Both are statics shared with other tests, so they are cleared after each run.
		CoreConstants.SYNCDATA = null;
		CoreConstants.GANG_INFO = null;
	}

	@Test
	public void pendingJobIsWrittenIntoSyncRequest() throws Exception {
		CoreConstants.GANG_INFO = new GangInfo();
		CoreConstants.GANG_INFO.setId(42);
		CoreConstants.SYNCDATA = new SyncInfo();
		CoreConstants.SYNCDATA.setIsChanged(true);
		SyncIndivisualJobPerformed job = new SyncIndivisualJobPerformed();
		job.setJobId(7);
		job.setJobsPerformedCount(2);
		CoreConstants.SYNCDATA.getSyncJobs().getJobsPerformedList().add(job);
		CoreConstants.SYNCDATA.getSyncJobs().setTotalJobsPerformed(2);

		// The test decodes the generator's output as UTF-8 URL encoding before searching its text.
		String xml = URLDecoder.decode(XMLSyncRequestBuilder.xmlGenerator(false), "UTF-8");

		// Each assertion passes the XML as its message, so a failure prints the whole request.
		assertTrue(xml, xml.contains("<gangId>42</gangId>"));
		assertTrue(xml, xml.contains("<job><JobId>7</JobId>"));
		assertTrue(xml, xml.contains("<JobPerformedCount>2</JobPerformedCount>"));
		assertTrue(xml, xml.endsWith("</SyncStats></GangWars>"));
	}
}
