package com.syvozo.server.filefoxlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.syvozo.server.filefoxlib.data.FeedbackResult;

public class FilefoxUploadTest {

	@Test
	public void feedbackJsonFillsEveryFieldAndEmptyGivesEmptyResult() {
		FeedbackResult result = FilefoxUpload.getFeedbackResult("{\"id\":\"7\",\"transStatus\":2,"
				+ "\"path\":\"7/报告.pdf\",\"detail\":\"done\",\"page\":12,\"type\":2}");
		assertEquals("7", result.getId());
		assertEquals(2, result.getTransStatus());
		assertEquals("7/报告.pdf", result.getPath());
		assertEquals("done", result.getDetail());
		assertEquals(12, result.getPage());
		assertEquals(2, result.getType());

		FeedbackResult empty = FilefoxUpload.getFeedbackResult("");
		assertNull(empty.getId());
		assertNull(empty.getPath());
		assertEquals(0, empty.getTransStatus());
	}
}
