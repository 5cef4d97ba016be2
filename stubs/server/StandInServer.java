// Stand-in for the servers the app names, which cannot be reached here: the verse, hadith and matn audio
// hosts, the fonts, recitation-image and search-database downloads, the voice-feedback API, Amazon S3
// (PutObject) and the Facebook Graph API (me/photos). Plain JDK 17, run by .ci/stand-in.sh as
//     java stubs/server/StandInServer.java <projectdir> <workdir>
// It answers every host by its Host header on 127.0.0.1 port 80 (http) and 443 (https, with the key
// <workdir>/server.p12 that stand-in.sh makes). What it serves is built from the project's sample database
// (src/main/db/mohafez_db.sql, read with python3's sqlite3) and a machine font; what is posted is stored under
// <workdir>/stored/<kind>/<n>/ (one file per part, plus request.txt) and every request is logged in
// <workdir>/requests.log.
import com.sun.net.httpserver.*;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.stream.IntStream;
import java.util.regex.*;
import java.util.zip.*;
import javax.crypto.Cipher;
import javax.crypto.spec.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public class StandInServer {
	static final String FONTS = "/usr/share/fonts/truetype/dejavu/";
	static final int[] IMAGE_SIZES = {320, 480, 800, 1200, 1500}; // Helper.getSuitableQuranImageSize
	static Path proj, work;
	static final Map<String, Integer> audio = new HashMap<>(); // path of an mp3 -> length of its text
	static final Map<String, String[]> recitations = new HashMap<>(); // md5("<id>_<size>.zip") -> id, size
	static List<String[]> lines; // pageId, lineId, suraId, verseId, type, text of quran_encoded
	static final List<String> recordings = new ArrayList<>();
	static final Map<String, byte[]> zips = new HashMap<>(); // recitation zips built so far
	static byte[] key, iv;
	static Font drawFont; // draws the page images: a machine font that has all of the sample's Arabic letters

	public static void main(String[] a) throws Exception {
		System.setProperty("java.awt.headless", "true");
		proj = Paths.get(a[0]).toAbsolutePath();
		work = Paths.get(a[1]).toAbsolutePath();
		List<List<String[]>> q = query(
				"SELECT r.rewayaId, q.qareeID, v.suraId, v.verseId, length(v.text) FROM rewaya r, qaree q, quran_verse v",
				"SELECT 'books/' || b.title || '/' || h.article_id || '.mp3', sum(length(h.text)) FROM hadith_content h"
						+ " JOIN book b ON b._ID = h.book_id GROUP BY b.title, h.article_id",
				"SELECT b.title || '/' || v.mutoon_article_id || '/' || v.verse_id || '.mp3', length(v.text) FROM mutoon_verse v"
						+ " JOIN mutoon_book b ON b.mutoon_book_id = v.mutoon_book_id",
				"SELECT pageId, lineId, suraId, verseId, type, text FROM quran_encoded ORDER BY pageId, lineId, _ID",
				"SELECT _ID FROM rewaya UNION SELECT rewayaId FROM rewaya");
		for (String[] v : q.get(0)) { // Helper.getAudioUrl / getBasmAllahUrl
			int r = Integer.parseInt(v[0]), qa = Integer.parseInt(v[1]), s = Integer.parseInt(v[2]), n = Integer.parseInt(v[3]);
			String h = md5(String.format("%d-%d-%d-%d0106710891", r, qa, s, n));
			audio.put(qa <= 100 ? String.format("%d-%d/%s/%s.mp3", r, qa, h.charAt(0), h)
					: String.format("%d-%d/%03d%03d.mp3", r, qa, s, n), Integer.parseInt(v[4]));
			if (s == 1 && n == 1)
				audio.put(r + "-" + qa + "/0.mp3", Integer.parseInt(v[4]));
		}
		for (String[] v : q.get(1)) audio.put(v[0], Integer.parseInt(v[1]));
		for (String[] v : q.get(2)) audio.put(v[0], Integer.parseInt(v[1]));
		lines = q.get(3);
		for (String[] v : q.get(4))
			for (int size : IMAGE_SIZES) recitations.put(md5(v[0] + "_" + size + ".zip"), new String[] {v[0], "" + size});
		String cipher = new String(Files.readAllBytes(proj.resolve(
				"src/main/java/net/lanvivex/android/mohafez/lite/helpers/CipherHelper.java")), StandardCharsets.UTF_8);
		drawFont = Font.createFont(Font.TRUETYPE_FONT, new File(FONTS + "DejaVuSans.ttf"));
		key = bytes(cipher, "KEY");
		iv = bytes(cipher, "IV");
		fontsZip();
		searchDb(true);

		char[] pass = "stand-in".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(work.resolve("server.p12"))) { ks.load(in, pass); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		String ip = a.length > 2 ? a[2] : "127.0.0.1";
		HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] {HttpServer.create(new InetSocketAddress(ip, 80), 50), https}) {
			s.createContext("/", StandInServer::handle);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("stand-in server: serving on " + ip + ":80 and :443");
	}

	static void handle(HttpExchange x) throws IOException {
		try {
			String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
			String m = x.getRequestMethod();
			// the raw target: "//books/..." (Helper.getHadithUrl after a base ending in "/") is not an authority here
			String path = URLDecoder.decode(x.getRequestURI().toString().replaceFirst("[?#].*", "").replace("+", "%2B"), "UTF-8");
			String[] seg = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
			String rel = String.join("/", seg), last = seg.length == 0 ? "" : seg[seg.length - 1];
			// Helper.getHadithUrl: books/<book>/<sections>/<hadith>.mp3, getMutoonUrl: <book>/<sections>/<article>/<verse>.mp3
			String book = seg.length < 3 ? "" : seg[0].equals("books") ? "books/" + seg[1] + "/" + last
					: seg[0] + "/" + seg[seg.length - 2] + "/" + last;
			boolean get = m.equals("GET") || m.equals("HEAD"), pathStyle = host.startsWith("s3"),
					s3 = host.matches("(.+\\.)?s3([.-][a-z0-9-]+)?\\.amazonaws\\.com");
			if (get && (host.equals("audio.quran-app.example") || host.equals("audio.recitation-service.example"))
					&& audio.containsKey(rel)) {
				send(x, 200, "audio/mpeg", mp3(audio.get(rel)));
			} else if (get && host.equals("books.recitation-service.example") && audio.containsKey(book)) {
				send(x, 200, "audio/mpeg", mp3(audio.get(book)));
			} else if (get && (host.equals("download.quran-memorizer.example") && rel.equals("fonts.zip")
					|| host.equals("beta.fonts-host.example") && rel.matches("main\\.4\\.[\\w.]+\\.zip"))) {
				send(x, 200, "application/zip", fontsZip());
			} else if (get && host.equals("download.quran-memorizer.example") && seg.length == 2 && seg[0].equals("recitations")
					&& recitations.containsKey(last)) {
				send(x, 200, "application/zip", recitation(recitations.get(last)[1], recitations.get(last)[0], false));
			} else if (get && host.equals("download.app.example") && seg.length == 2 && seg[0].equals("recitations")
					&& last.endsWith("_patch") && recitations.containsKey(last.replace("_patch", ""))) {
				String[] r = recitations.get(last.replace("_patch", ""));
				send(x, 200, "application/zip", recitation(r[1], r[0], true));
			} else if (get && host.equals("download.app-host.example") && rel.equals("mohafez_search_db.zip")
					&& Files.exists(searchDb(false))) {
				send(x, 200, "application/zip", searchDb(false));
			} else if (host.equals("www.feedback-service.example") && rel.equals("api/1/recordings") && (get || m.equals("POST"))) {
				synchronized (recordings) {
					if (m.equals("POST")) {
						Path d = store(x, "recordings");
						recordings.add(String.format("{\"id\":%s,\"customer\":\"%s\",\"source\":\"%s\",\"clip_size\":%d}",
								d.getFileName(), json(d.resolve("recording[customer]")), json(d.resolve("recording[source]")),
								Files.exists(d.resolve("recording[clip]")) ? Files.size(d.resolve("recording[clip]")) : 0));
					}
					send(x, m.equals("POST") ? 201 : 200, "application/json", ("[" + String.join(",", recordings) + "]").getBytes());
				}
			} else if (host.equals("graph.facebook.com") && m.equals("POST") && last.equals("photos")) {
				send(x, 200, "application/json", ("{\"id\":\"" + store(x, "photos").getFileName() + "\"}").getBytes());
			} else if (s3 && seg.length == (pathStyle ? 1 : 0) && m.equals("HEAD")) { // HeadBucket (the SDK looks for the region)
				send(x, 200, "application/xml", null);
			} else if (s3 && seg.length > (pathStyle ? 1 : 0) && m.equals("PUT")) { // PutObject
				// virtual-host style <bucket>.s3[-<region>].amazonaws.com/<key> or path style s3.amazonaws.com/<bucket>/<key>
				String bucket = pathStyle ? seg[0] : host.substring(0, host.indexOf(".s3"));
				String objectKey = path.substring(pathStyle ? bucket.length() + 2 : 1);
				byte[] body = x.getRequestBody().readAllBytes(); // the SDK signs with S3Signer: a plain body
				Path root = work.resolve("stored/s3"), f = root.resolve(bucket + "/" + objectKey).normalize();
				if (!f.startsWith(root)) throw new IOException("bad key " + objectKey);
				Files.createDirectories(f.getParent());
				Files.write(f, body);
				x.getResponseHeaders().set("ETag", "\"" + hex(MessageDigest.getInstance("MD5").digest(body)) + "\"");
				send(x, 200, "application/xml", null);
			} else {
				send(x, 404, "text/plain", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", null);
		}
	}

	/** Writes the response (a byte[], a file or nothing); a HEAD request gets the headers only. */
	static void send(HttpExchange x, int code, String type, Object body) throws IOException {
		long len = body instanceof Path ? Files.size((Path) body) : body == null ? 0 : ((byte[]) body).length;
		boolean head = x.getRequestMethod().equals("HEAD");
		x.getResponseHeaders().set("Content-Type", type);
		if (head) x.getResponseHeaders().set("Content-Length", "" + len);
		x.sendResponseHeaders(code, head || len == 0 ? -1 : len);
		try (OutputStream o = x.getResponseBody()) {
			if (!head && body instanceof Path) Files.copy((Path) body, o);
			else if (!head && body != null) o.write((byte[]) body);
		}
		String line = String.format("%s %s %s%s -> %d %d%n", new Date(), x.getRequestMethod(),
				x.getRequestHeaders().getFirst("Host"), x.getRequestURI(), code, len);
		Files.write(work.resolve("requests.log"), line.getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	/** Stores a multipart (or plain) POST under stored/<kind>/<n>/: one file per part, and request.txt. */
	static synchronized Path store(HttpExchange x, String kind) throws IOException {
		Path dir = work.resolve("stored/" + kind);
		Files.createDirectories(dir);
		Path d = dir.resolve("" + (dir.toFile().list().length + 1));
		Files.createDirectories(d);
		InputStream in = x.getRequestBody();
		if (String.valueOf(x.getRequestHeaders().getFirst("Content-Encoding")).contains("gzip")) in = new GZIPInputStream(in);
		String body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		StringBuilder info = new StringBuilder(x.getRequestMethod() + " " + x.getRequestURI() + "\n");
		x.getRequestHeaders().forEach((k, v) -> info.append(k).append(": ").append(String.join(", ", v)).append('\n'));
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Content-Type")));
		boolean multipart = b.find();
		if (!multipart) Files.write(d.resolve("body"), body.getBytes(StandardCharsets.ISO_8859_1));
		for (String part : multipart ? body.split("\r?\n?--" + Pattern.quote(b.group(1))) : new String[0]) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(h < 0 ? "" : part.substring(0, h));
			if (!n.find()) continue;
			byte[] data = part.substring(h + 4).getBytes(StandardCharsets.ISO_8859_1);
			Files.write(d.resolve(n.group(1).replace('/', '_')), data);
			info.append("part ").append(n.group(1)).append(n.group(3) == null ? "" : " filename=" + n.group(3))
					.append(" bytes=").append(data.length).append('\n');
		}
		Files.write(d.resolve("request.txt"), info.toString().getBytes(StandardCharsets.UTF_8));
		return d;
	}

	/** MPEG-1 Layer III frames (32 kbit/s, 44.1 kHz, mono: 104 bytes, 26 ms) of digital silence, 60 ms a character. */
	static byte[] mp3(int chars) {
		int frames = Math.max(40, chars * 60 / 26);
		byte[] out = new byte[frames * 104]; // zero side info and main data: no coded samples
		for (int i = 0; i < out.length; i += 104) {
			out[i] = (byte) 0xFF;
			out[i + 1] = (byte) 0xFB;
			out[i + 2] = (byte) 0x10;
			out[i + 3] = (byte) 0xC4;
		}
		return out;
	}

	/** fonts.zip: the 606 files the app counts in its fonts folder, each a copy of a machine font with Arabic. */
	static synchronized Path fontsZip() throws IOException {
		Path z = work.resolve("fonts.zip");
		if (!Files.exists(z)) {
			byte[] font = Files.readAllBytes(Paths.get(FONTS + "DejaVuSansMono.ttf")); // smallest with Arabic glyphs
			Path t = work.resolve("fonts.zip.part");
			try (ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(t))) {
				zo.setLevel(Deflater.BEST_SPEED);
				for (int p = 0; p <= 605; p++)
					put(zo, p == 0 ? "QCF_BSML.ttf" : p == 605 ? "numbers.ttf" : String.format("QCF_P%03d.ttf", p), font);
			}
			Files.move(t, z);
		}
		return z;
	}

	/** The search database zip, which .ci/make-db.py builds from the sample (at start, and later while it is missing). */
	static synchronized Path searchDb(boolean fresh) throws Exception {
		Path z = work.resolve("search/mohafez_search_db.zip"), script = proj.resolve(".ci/make-db.py");
		if ((fresh || !Files.exists(z)) && Files.exists(script))
			new ProcessBuilder("python3", script.toString(), proj.toString(), work.toString()).inheritIO().start().waitFor();
		return z;
	}

	/**
	 * The images of an image recitation: 604 "<page>.png" (the page number and the page's sample lines, encrypted
	 * as CipherHelper decrypts them) and data.txt, whose lines fill verses_sections with the rectangles of those
	 * lines. The patch holds the sample pages again and data_patch.txt, which replaces their rows.
	 */
	static byte[] recitation(String size, String id, boolean patch) throws Exception {
		String k = id + "_" + size + (patch ? "_patch" : "");
		synchronized (zips) {
			if (!zips.containsKey(k)) zips.put(k, recitationZip(Integer.parseInt(size), id, patch));
			return zips.get(k);
		}
	}

	static byte[] recitationZip(int size, String id, boolean patch) throws Exception {
		Map<Integer, String[]> pages = new ConcurrentHashMap<>(); // page -> encrypted png, its sql lines
		IntStream.rangeClosed(1, 604).filter(p -> !patch || lines.stream().anyMatch(l -> l[0].equals("" + p))).parallel()
				.forEach(p -> pages.put(p, page(p, size, id, patch)));
		StringBuilder sql = new StringBuilder();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream zo = new ZipOutputStream(b)) {
			for (Map.Entry<Integer, String[]> e : new TreeMap<>(pages).entrySet()) {
				put(zo, e.getKey() + ".png", e.getValue()[0].getBytes(StandardCharsets.ISO_8859_1));
				sql.append(e.getValue()[1]);
			}
			put(zo, patch ? "data_patch.txt" : "data.txt", sql.toString().getBytes(StandardCharsets.UTF_8));
		}
		return b.toByteArray();
	}

	static String[] page(int page, int w, String id, boolean patch) {
		try {
			int h = w * 8 / 5, lineH = h / 17, right = w, line = -1;
			String p = "" + page;
			StringBuilder sql = new StringBuilder(patch ? "DELETE FROM verses_sections WHERE recitation_id = " + id + " AND page_id = " + p + ";\n" : "");
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, w, h);
			g.setColor(Color.BLACK);
			Font font = drawFont.deriveFont(lineH * 0.55f);
			g.setFont(font);
			g.drawString(p, (w - g.getFontMetrics().stringWidth(p)) / 2, h - lineH / 3);
			for (String[] l : lines) {
				if (!l[0].equals(p)) continue;
				int y = Integer.parseInt(l[1]) * lineH;
				if (Integer.parseInt(l[1]) != line) { // a new line: the font shrinks until its fragments fit
					right = w - lineH / 2;
					line = Integer.parseInt(l[1]);
					FontMetrics fm = g.getFontMetrics(font);
					int width = lines.stream().filter(o -> o[0].equals(p) && o[1].equals(l[1])).mapToInt(o -> fm.stringWidth(text(o[5]))).sum();
					g.setFont(font.deriveFont(font.getSize2D() * Math.min(1f, (w - 2 * lineH) / (float) width)));
				}
				String text = text(l[5]);
				int left = Math.max(0, right - g.getFontMetrics().stringWidth(text));
				g.drawString(text, left, y + lineH * 3 / 4);
				long rect = (long) left << 48 | (long) y << 32 | (long) right << 16 | (y + lineH);
				sql.append(String.format("INSERT INTO verses_sections (recitation_id, page_id, sura_id, verse_id, line_id, data)"
						+ " VALUES (%s, %s, %s, %s, %s, '%s');%n", id, p, l[2], l[4].equals("0") ? "-1" : l[4].equals("4") ? "0" : l[3],
						l[1], Base64.getEncoder().encodeToString(("" + rect).getBytes())));
				right = left - lineH / 4;
			}
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return new String[] {new String(c.doFinal(png.toByteArray()), StandardCharsets.ISO_8859_1), sql.toString()};
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String text(String entities) { // Helper.decodeUnicodeSequence: "&#NNNN;" -> the character
		return Pattern.compile("&#(\\d+);").matcher(entities)
				.replaceAll(r -> Matcher.quoteReplacement(Character.toString(Integer.parseInt(r.group(1)))));
	}

	static void put(ZipOutputStream zo, String name, byte[] data) throws IOException {
		zo.putNextEntry(new ZipEntry(name));
		zo.write(data);
		zo.closeEntry();
	}

	/** Runs the queries over the sample database (python3's sqlite3; the JDK has no SQLite). */
	static List<List<String[]>> query(String... queries) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList("python3", "-c", "import sqlite3,sys\n"
				+ "c=sqlite3.connect(':memory:'); c.executescript(open(sys.argv[1],encoding='utf-8').read())\n"
				+ "sys.stdout.buffer.write('\\x1d'.join('\\x1e'.join('\\x1f'.join(str(v) for v in r) for r in c.execute(q))"
				+ " for q in sys.argv[2:]).encode())", proj.resolve("src/main/db/mohafez_db.sql").toString()));
		cmd.addAll(Arrays.asList(queries));
		Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) throw new IOException("the sample database did not load");
		List<List<String[]>> res = new ArrayList<>();
		for (String set : out.split("\u001d", -1)) {
			List<String[]> rows = new ArrayList<>();
			for (String row : set.split("\u001e")) if (!row.isEmpty()) rows.add(row.split("\u001f", -1));
			res.add(rows);
		}
		return res;
	}

	/** The byte array named <name> in CipherHelper's source ("KEY = new byte[] { ... }"). */
	static byte[] bytes(String src, String name) {
		Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*new\\s+byte\\s*\\[\\s*\\]\\s*\\{([^}]*)\\}").matcher(src);
		m.find();
		String[] v = m.group(1).replaceAll("\\(byte\\)|\\s", "").split(",");
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) b[i] = (byte) (int) Integer.decode(v[i]);
		return b;
	}

	static String md5(String s) throws Exception {
		return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static String json(Path f) throws IOException {
		return Files.exists(f) ? new String(Files.readAllBytes(f), StandardCharsets.UTF_8).replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "") : "";
	}
}
