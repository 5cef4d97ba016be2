/*
 * Runs a local HTTP server on a fixed port that streams font and audio files from the app's assets
 * and storage. serve splits the request path on "/" and dispatches on the first segment: font,
 * play, play_hadith or play_mutoon; any other command gets a 404. An audio request with a Range
 * header goes through getPartialResponse for a 206 stream of the requested bytes. Without a Range
 * header, or if that call throws IOException, the whole file is streamed with Accept-Ranges.
 * Hadith and mutoon paths must pass isInsideAudioFolder before any file is opened.
 */
package net.lanvivex.android.mohafez.lite;

import android.content.Context;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.Logger;

public class HTTPServer extends NanoHTTPD {
	
	/**
	 * Listening port handed to NanoHTTPD by the constructor.
	 */
	public static final int PORT = 8080;
	/**
	 * Used to open bundled assets and to resolve the expansion, audio and external storage
	 * folders.
	 */
	private Context context;
	
	public HTTPServer(Context context){
		super(PORT);
		this.context = context;
	}

	@Override
	@Deprecated
	public Response serve(String uri, Method method,
			Map<String, String> headers, Map<String, String> parms,
			Map<String, String> files) {
		Logger.getInstance().log("Internal Server", "Request: " + uri);
		if (headers.containsKey("range")) {
			Logger.getInstance().log("range", headers.get("range"));
		}
		// The uri begins with "/", so params[0] is empty and the command is params[1]; for example
		// "/font/12" splits to ["", "font", "12"].
		String[] params = uri.split("/");
		Response response;
		String commandType = params[1];
		if(commandType.equalsIgnoreCase("font")){
			InputStream fontInputStream = null;
			try {
				// Ids -1 and 0 pick fonts bundled in assets; any other id opens the file
				// Helper.getFont names inside the expansion folder, and a missing file ends in the
				// 404 below.
				int pageId = Integer.parseInt(params[2]);
				if(pageId == -1) fontInputStream = context.getAssets().open("fonts/numbers.ttf");
				else if(pageId == 0) fontInputStream = context.getAssets().open("fonts/QCF_BSML.ttf");
				else{
					String fontFilePath = Helper.getExpansionDestinationPath(context) + "/" + Helper.getFont(pageId);
					fontInputStream = new FileInputStream(fontFilePath);
				}
				response = new Response(Response.Status.OK, "application/x-font-ttf", fontInputStream);
				// 31536000 seconds is 365 days, so clients may cache each font for a year; the
				// wildcard origin lets pages from any origin load it.
				response.addHeader("Cache-Control", "max-age=31536000");
				response.addHeader("Access-Control-Allow-Origin", "*");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				response = new Response(Response.Status.NOT_FOUND, "text/plain", "Not Found");
			} catch (IOException e) {
				e.printStackTrace();
				response = new Response(Response.Status.NOT_FOUND, "text/plain", "Not Found");
			}
		}
		else if (commandType.equalsIgnoreCase("play")) {
			// Expects /play/rewaya/qaree/sura/verse, so "/play/1/2/3/4" gives rewayaId 1, qareeId
			// 2, suraId 3 and verseId 4.
			int rewayaId = Integer.parseInt(params[2]);
			int qareeId = Integer.parseInt(params[3]);
			int suraId = Integer.parseInt(params[4]);
			int verseId = Integer.parseInt(params[5]);
			String verseTrackPath = Helper.getAudioSavePath(
					Helper.getAudioBasePath(context, rewayaId, qareeId, true), suraId, verseId);
			if (headers.containsKey("range")) {
				try {
					// A range request returns here; if it throws IOException, control falls
					// through and the whole file is served instead.
					return getPartialResponse(verseTrackPath, "audio/mpeg", headers.get("range"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			InputStream verseTrackInputStream = null;
			try {
				verseTrackInputStream = new FileInputStream(verseTrackPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return new Response(Response.Status.NOT_FOUND, "text/plain", "Not Found");
			}
			response = new Response(Response.Status.OK, "audio/mpeg", verseTrackInputStream);
			response.addHeader("Accept-Ranges","bytes");
		}
		else if (commandType.equalsIgnoreCase("play_hadith")){
			String path = "";
			// Rejoins every segment after the command with "/", so "/play_hadith/a/b.mp3" yields
			// "a/b.mp3".
			for(int i=2; i<params.length; i++){
				if(i != params.length - 1) path += params[i] + "/";
				else path += params[i];
			}
			// The joined path must resolve inside the "h" folder before any file is opened or a
			// range is read.
			if (!isInsideAudioFolder(path, "h")) {
				return new Response(Response.Status.NOT_FOUND, "text/plain", "Not Found");
			}
			if (headers.containsKey("range")) {
				try {
					return getPartialResponse(path, "audio/mpeg", headers.get("range"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileInputStream hadithTrackInputStream = null;
			try {
				hadithTrackInputStream = new FileInputStream(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return new Response(Response.Status.NOT_FOUND, "text/plain", "Not Found");
			}
			response = new Response(Response.Status.OK, "audio/mpeg", hadithTrackInputStream);
			response.addHeader("Accept-Ranges","bytes");
		}
		else if (commandType.equalsIgnoreCase("play_mutoon")) {
			String path = "";
			// Same rejoining as play_hadith, but the path is checked against the "m" folder.
			for(int i=2; i<params.length; i++){
				if(i != params.length - 1) path += params[i] + "/";
				else path += params[i];
			}
			if (!isInsideAudioFolder(path, "m")) {
				return new Response(Response.Status.NOT_FOUND, "text/plain", "Not Found");
			}
			if (headers.containsKey("range")) {
				try {
					return getPartialResponse(path, "audio/mpeg", headers.get("range"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			InputStream mutoonTrackInputStream = null;
			try {
				mutoonTrackInputStream = new FileInputStream(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return new Response(Response.Status.NOT_FOUND, "text/plain", "Not Found");
			}
			response = new Response(Response.Status.OK, "audio/mpeg", mutoonTrackInputStream);
			response.addHeader("Accept-Ranges","bytes");
		}
		else {
			response = new Response(Response.Status.NOT_FOUND, "text/plain", "Not Found");
		}
		return response;
	}
	
	/**
	 * Whether path lies inside the given folder of the external storage, where the books' audio is
	 * saved: "h" for hadith, "m" for mutoon.
	 */
	private boolean isInsideAudioFolder(String path, String folder) {
		try {
			// Canonical paths resolve ".." and symbolic links, so "h/../x" cannot pass the prefix
			// test. The appended separator stops a sibling such as "hx" matching "h". If
			// canonicalizing fails, the result is false and the caller answers 404.
			String root = new File(Helper.getExternalStoragePath(context), folder).getCanonicalPath();
			return new File(path).getCanonicalPath().startsWith(root + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private Response getPartialResponse(String filePath, String mimeType, String rangeHeader) throws IOException{
		File file = new File(filePath);

		// Strips the "bytes=" prefix from the header after trimming spaces.
		String rangeValue = rangeHeader.trim().substring("bytes=".length());
		long fileLength = file.length();
        long start, end;
        // The suffix form "-N" asks for the last N bytes: for a 1000-byte file, "bytes=-200" gives
        // start 800 and end 999.
        if (rangeValue.startsWith("-")) {
            end = fileLength - 1;
            start = fileLength
                    - Long.parseLong(rangeValue.substring("-".length()));
        } else {
            // "bytes=100-" gives start 100 and end 999; "bytes=100-199" gives start 100 and end
            // 199.
            String[] range = rangeValue.split("-");
            start = Long.parseLong(range[0]);
            end = range.length > 1 ? Long.parseLong(range[1])
                    : fileLength - 1;
        }
        // An end past the file is clamped to the last byte, so "bytes=0-5000" on 1000 bytes
        // becomes 0 to 999.
        if (end > fileLength - 1) {
            end = fileLength - 1;
        }
        Response response;
        if (start <= end) {
            long contentLength = end - start + 1;
            final long last = end;
            // available() reports the bytes left up to and including last, counted from the
            // channel position: with last 199 and position 100 it returns 100.
            InputStream fileInputStream = new FileInputStream(file) {
                @Override
                public int available() throws IOException {
                    return (int) (last + 1 - getChannel().position());
                }
            };
            // Skipping to start makes the first byte sent the first byte of the range.
            fileInputStream.skip(start);
            response = new Response(Response.Status.PARTIAL_CONTENT, mimeType,
            		fileInputStream);
            response.addHeader("Content-Length", contentLength + "");
            response.addHeader("Accept-Ranges","bytes");
            // For example "bytes 100-199/1000".
            response.addHeader("Content-Range", "bytes " + start + "-"
            		+ end + "/" + fileLength);
            response.addHeader("Content-Type", mimeType);
            
        } else {
            // A start past the end gets 416, with the raw header echoed as the body.
            response = new Response(Response.Status.RANGE_NOT_SATISFIABLE,
            		"text/html", rangeHeader);
        }
        
        return response;
	}
}
