/*
 * Tests FilefoxUpload end to end against the in-process FileServerStub, which the class starts
 * once on a free port. Every test reaches the stub through the static URL that setUrl sets. The
 * stub keeps each uploaded file by MD5 for the whole class, so tests use distinct contents unless
 * they mean to hit the existence check. Replies are parsed with Gson and checked field by field.
 */
package com.syvozo.server.filefoxlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.syvozo.server.filefoxlib.data.FeedbackResult;
import com.syvozo.server.filefoxlib.data.ServerCheckHashResp;

import fileserver.FileServerStub;

public class FilefoxUploadTest {

	private static HttpServer server;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws IOException {
		server = FileServerStub.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void pointAtServer() {
		// Runs before each test, so a test that points the URL elsewhere, as the failure test
		// does, leaves the next test unaffected.
		FilefoxUpload.setUrl("http://127.0.0.1:" + server.getAddress().getPort());
	}

	private File file(String content) throws IOException {
		File file = folder.newFile();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private ServerCheckHashResp upload(File file, String fileName) {
		String reply = FilefoxUpload.uploadFileToServer(file, "http://127.0.0.1/feedback", fileName, true);
		return new Gson().fromJson(reply, ServerCheckHashResp.class);
	}

	@Test
	public void newFileIsUploadedWithTypeAndChineseName() throws IOException {
		ServerCheckHashResp reply = upload(file("季度报告"), "季度报告.pdf");
		assertEquals(2, reply.getType());
		// The stub builds the path as id + "/" + the filename part read as UTF-8, so this fails if
		// the Chinese name loses its encoding on the way.
		assertTrue(reply.getPath(), reply.getPath().endsWith("/季度报告.pdf"));
	}

	@Test
	public void sameBytesAgainAreAnsweredByTheExistenceCheck() throws IOException {
		ServerCheckHashResp first = upload(file("same bytes"), "first.txt");
		ServerCheckHashResp again = upload(file("same bytes"), "second.doc");
		// The second reply comes from the record stored for the first upload, so its own name,
		// second.doc, appears nowhere in it.
		assertTrue(again.getIsExist());
		assertEquals(first.getId(), again.getId());
		assertEquals(first.getPath(), again.getPath());
	}

	@Test
	public void typeFollowsTheExtension() throws IOException {
		assertEquals(1, upload(file("image"), "photo.jpg").getType());
		assertEquals(3, upload(file("video"), "clip.mp4").getType());
		assertEquals(0, upload(file("no dot"), "notes").getType());
	}

	@Test
	public void missingFileAbsentServerAndErrorStatusFail() throws IOException {
		File missing = new File(folder.getRoot(), "missing.pdf");
		assertEquals("upload failed", FilefoxUpload.uploadFileToServer(missing, null, "missing.pdf", false));

		int closedPort;
		// Binding port 0 and then closing the socket leaves a port with no listener, so the
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		FilefoxUpload.setUrl("http://127.0.0.1:" + closedPort);
		assertEquals("upload failed", FilefoxUpload.uploadFileToServer(file("absent"), null, "absent.pdf", false));

		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			// Status 500 with length -1 sends no body, and the expected result is then "", unlike
			// the "upload failed" of the two cases above.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		try {
			FilefoxUpload.setUrl("http://127.0.0.1:" + failing.getAddress().getPort());
			assertEquals("", FilefoxUpload.uploadFileToServer(file("error"), null, "error.pdf", false));
		} finally {
			failing.stop(0);
		}
	}

	@Test
	public void concurrentUploadsEachGetTheirOwnReply() throws Exception {
		// Stores the even-numbered content before the pool starts, so every even upload must find
		// it; without this, the first even uploads would race to upload it instead.
		upload(file("stored"), "stored.txt");
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<ServerCheckHashResp>> replies = new ArrayList<Future<ServerCheckHashResp>>();
		for (int i = 0; i < 1000; i++) {
			// Files are created on this thread. Even indexes share the "stored" content and odd
			// ones are unique, so the expected isExist alternates, and a reply swapped between an
			// even and an odd upload fails the assertion.
			final File file = file(i % 2 == 0 ? "stored" : "new " + i);
			replies.add(pool.submit(() -> upload(file, "f.txt")));
		}
		for (int i = 0; i < 1000; i++) {
			assertEquals(i % 2 == 0, replies.get(i).get().getIsExist());
		}
		pool.shutdown();
	}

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

		// An empty body must still give an object, with null strings and zero ints, rather than
		// null.
		FeedbackResult empty = FilefoxUpload.getFeedbackResult("");
		assertNull(empty.getId());
		assertNull(empty.getPath());
		assertEquals(0, empty.getTransStatus());
	}
}
