/*
 * Command-line entry that runs FilefoxUpload once for each file argument.
 */
import java.io.File;

import com.syvozo.server.filefoxlib.util.FilefoxUpload;

/**
 * Uploads each file named after the server address, with no status callback and no feedback, and
 * prints each reply.
 */
public class UploadExample {

	public static void main(String[] args) {
		// With no arguments, args[0] throws ArrayIndexOutOfBoundsException; the URL is set once
		// and every upload in the loop uses it.
		FilefoxUpload.setUrl(args[0]);
		for (int i = 1; i < args.length; i++) {
			File file = new File(args[i]);
			System.out.println(FilefoxUpload.uploadFileToServer(file, null, file.getName(), false));
		}
	}
}
