// MakePack: writes src/main/resources/res/M_3D.spg, the resource pack SceneResourceLoader reads.
// Run from the project root with Java 17: java tools/MakePack.java
// It also writes the texts src/main/resources/res/cUItext_<lang>.bin from tools/texts_<lang>.txt.
// Every id literal in src/main/java is (offset << 32 | key); at each offset goes an entry
// int size, int key, byte type, data (big-endian). Pictures, models and sounds are placeholders,
// the two bitmap fonts are drawn from a JDK font, every track of GameScreen.trackKeys is a stadium loop.
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.regex.*;
import javax.imageio.ImageIO;

public class MakePack {
	static final int LIMIT = 0x89AF3; // buffer size GameScreen passes to setStreamMode
	// first offset of each region of the pack and the entry type its callers load there
	static final int[][] REGIONS = {{4, 1}, {6127, 11}, {13696, 1}, {30001, 12}, {74262, 1}, {74691, 12}, {77276, 1},
		{117736, 5}, {132250, 12}, {165744, 4}, {271828, 1}, {304074, 5}, {341809, 12}, {556283, 4}};
	// picture sizes by offset (the rest, cup and championship pictures, are 96x64)
	static final int[][] SIZES = {{4, 176, 120}, {13696, 176, 40}, {18062, 120, 60}, {19386, 120, 60}, {25056, 120, 60},
		{74262, 64, 48}, {77276, 6, 6}, {77422, 8, 8}, {271828, 176, 24}, {272026, 176, 150}, {279960, 176, 24},
		{291070, 8, 12}, {291286, 8, 12}};
	// glyphs 64-82 of the fonts (TextLayout.extendedChars); glyph 83 stands for any other character
	static final String EXTENDED = "\u00C0\u00C1\u00C2\u00C4\u00C8\u00C9\u00CC\u00CD\u00D1\u00D3\u00D6\u00D9\u00DA\u00DB\u00DC\u00A1\u00B0\u00BA\u00BF";
	static final int[] PROP_MODELS = {0, 1, 2, 3, 5, 6, 7, 8}; // indices of nonzero CarModel.modelIds
	static final byte[] M3G = {(byte) 0xAB, 'J', 'S', 'R', '1', '8', '4', (byte) 0xBB, 13, 10, 26, 10};

	static TreeMap<Integer, Long> ids = new TreeMap<>();
	static Map<Long, byte[]> data = new HashMap<>();

	public static void main(String[] args) throws Exception {
		StringBuilder src = new StringBuilder();
		try (var files = Files.walk(Paths.get("src/main/java"))) {
			// ISO-8859-1 maps every byte to a character, so no source file can fail to decode.
			for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) src.append(Files.readString(p, java.nio.charset.StandardCharsets.ISO_8859_1));
		}
		// Negative literals are skipped because of the lookbehind; ten or more digits keeps short
		// longs out.
		Matcher m = Pattern.compile("(?<![-\\w])(\\d{10,})L").matcher(src);
		while (m.find()) {
			long id = Long.parseLong(m.group(1));
			int off = (int) (id >> 32);
			// Ids outside the pack are ignored; the same id repeated is fine, but two keys at one
			// offset stop the build.
			Long old = off >= 4 && off < LIMIT ? ids.put(off, id) : null;
			if (old != null && old != id) throw new Exception("two ids at " + off);
		}
		// tracks: rows of GameScreen.trackKeys; [0] centre line, [1] props, [3] [4] racing lines, [7] [8] speed tables
		String gs = Files.readString(Paths.get("src/main/java/unnamed/GameScreen.java"));
		int at = gs.indexOf("trackKeys = {");
		Matcher row = Pattern.compile("\\{([^{}]*)\\}").matcher(gs.substring(at, gs.indexOf("};", at)));
		for (int t = 0; row.find(); t++) {
			String[] k = row.group(1).split(",");
			track(t, id(k[0]), id(k[1]), id(k[3]), id(k[4]), id(k[7]), id(k[8]));
		}
		List<Integer> offs = new ArrayList<>(ids.keySet());
		int fonts = 0, sounds = 0;
		ByteArrayOutputStream pack = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(pack);
		out.writeInt(offs.size()); // entry count; not read by the game
		for (int off : offs) {
			int type = 0;
			long id = ids.get(off);
			// REGIONS is in ascending order, so the last start not past off gives the type.
			for (int[] r : REGIONS) if (off >= r[0]) type = r[1];
			byte[] d = data.get(id);
			if (d == null) {
				if (type == 1) d = picture(off);
				else if (type == 11) d = fonts++ == 0 ? font(10, 9) : font(14, 13);
				else if (type == 4) d = sounds++ == 0 ? midi() : amr();
				else d = M3G;
			}
			// Every earlier entry passed this check, so the padding below never has a negative
			// length.
			if (d.length > avail(id)) throw new Exception("entry at " + off + " needs " + d.length + " of " + avail(id) + " bytes");
			out.write(new byte[off - pack.size()]);
			out.writeInt(d.length);
			// The key is the low 32 bits of the id.
			out.writeInt((int) id);
			out.writeByte(type);
			out.write(d);
		}
		Files.createDirectories(Paths.get("src/main/resources/res"));
		Files.write(Paths.get("src/main/resources/res/M_3D.spg"), pack.toByteArray());
		System.out.println(offs.size() + " entries, " + pack.size() + " bytes");
		// texts (SceneResourceLoader.loadTexts): line n of tools/texts_<lang>.txt is text n, written as u16 LE length + ISO-8859-1 bytes
		for (String lang : new String[] {"en", "fr", "it", "es"}) {
			List<String> lines = Files.readAllLines(Paths.get("tools/texts_" + lang + ".txt"));
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			for (String line : lines) {
				byte[] b = line.getBytes("ISO-8859-1");
				text.write(new byte[] {(byte) b.length, (byte) (b.length >> 8)});
				text.write(b);
			}
			// 345 lines in under 32000 bytes also keeps each u16 length from wrapping.
			if (lines.size() != 345 || text.size() >= 32000) throw new Exception("texts_" + lang + ": 345 lines in under 32000 bytes");
			Files.write(Paths.get("src/main/resources/res/cUItext_" + lang + ".bin"), text.toByteArray());
		}
	}

	static long id(String s) {
		return Long.parseLong(s.trim().replace("L", ""));
	}

	static byte[] png(BufferedImage im) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(im, "png", b);
		return b.toByteArray();
	}

	// a plain one-colour picture with a thin lighter border; the logo carries the game's name
	static byte[] picture(int off) throws IOException {
		int w = 96, h = 64;
		for (int[] s : SIZES) if (s[0] == off) { w = s[1]; h = s[2]; }
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = im.createGraphics();
		Color c = Color.getHSBColor((off % 97) / 97f, 0.6f, 0.5f);
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.setColor(c.brighter().brighter());
		// The 6x6, 8x8 and 8x12 pictures get no border.
		if (w > 8 && h > 8) g.drawRect(0, 0, w - 1, h - 1);
		if (off == 4) {
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD | Font.ITALIC, 30));
			g.setColor(Color.WHITE);
			g.drawString("TOCARD3", (w - g.getFontMetrics().stringWidth("TOCARD3")) / 2, h / 2 + 11);
		}
		return png(im);
	}

	// type 11: int indexSize, shorts [count, then x, y, w, h, ox, oy per glyph] (SpriteSheet), then the PNG;
	// TextLayout advances by the glyph width, so w is the character's advance in a cell x cell grid of 16 columns
	static byte[] font(int cell, int size) throws IOException {
		BufferedImage im = new BufferedImage(16 * cell, 6 * cell, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = im.createGraphics();
		Font f = new Font(Font.SANS_SERIF, Font.BOLD, size);
		g.setColor(Color.WHITE);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		// 1010 bytes: the count short plus six shorts for each of the 84 glyphs.
		o.writeInt(2 * (1 + 84 * 6));
		o.writeShort(84);
		for (int i = 0; i < 84; i++) {
			// Glyphs 0-63 are ASCII 32-95, space to underscore, so there are no lowercase letters.
			char c = i < 64 ? (char) (32 + i) : i < 83 ? EXTENDED.charAt(i - 64) : ' ';
			// 84 glyphs fill six rows of 16; glyph 17 with cell 10 sits at x 10, y 10.
			int x = i % 16 * cell, y = i / 16 * cell;
			g.setFont(i < 64 ? f : f.deriveFont(size - cell / 7f)); // smaller accented capitals keep their accents in the cell
			g.setClip(x, y, cell, cell);
			// the HUD draws '/' 4 px after a digit ("1/2", "3/8"): the slash starts blank columns in, past the digit
			int lead = c == '/' ? cell / 2 - 1 : 0;
			// Baseline sits (cell + 2) / 5 above the cell bottom: 2 px for cell 10, 3 px for cell
			// 14.
			g.drawString(String.valueOf(c), x + lead, y + cell - (cell + 2) / 5);
			// The width is capped at cell, so no advance reaches the next glyph.
			int[] glyph = {x, y, Math.min(cell, lead + g.getFontMetrics().charWidth(c) + 1), cell, 0, 0};
			for (int v : glyph) o.writeShort(v);
		}
		o.write(png(im));
		return b.toByteArray();
	}

	// a closed stadium loop: two straights of length l joined by half circles of radius r, turned and
	// run either way round per track; point 0 lies in the middle of a straight (the grid is behind it)
	static void track(int t, long centre, long props, long line0, long line1, long speeds0, long speeds1) throws IOException {
		// 12 bytes a point (three floats); the smallest of the three entries sets n, at most 51.
		int n = Math.min(51, Math.min(avail(centre), Math.min(avail(line0), avail(line1))) / 12);
		// For t = 0, l = 2400 and r = 900 give per of about 10455; an odd t makes step negative,
		// so the loop runs the other way.
		double l = 2400 + 300 * (t % 7), r = 900 + 150 * (t % 5), per = 2 * l + 2 * Math.PI * r, step = (t % 2 == 0 ? 1 : -1) * per / n;
		double turn = Math.toRadians(40 * t), cos = Math.cos(turn), sin = Math.sin(turn);
		double[][] p = new double[n][];
		boolean[] straight = new boolean[n];
		for (int i = 0; i < n; i++) {
			p[i] = stadium(i * step, l, r);
			double x = p[i][0], z = p[i][1];
			p[i] = new double[] {x * cos - z * sin, x * sin + z * cos};
			straight[i] = true; // segment i to i+1 lies on a straight
			// A segment is straight only if all five quarter-step samples lie on a straight.
			for (int k = 0; k <= 4; k++) straight[i] &= stadium((i + k / 4.0) * step, l, r)[2] > 0;
		}
		// r = 900 gives sqrt(1800) / 0.447, about 94.9.
		float fast = 250, slow = (float) (Math.sqrt(2 * r) / 0.447); // mph: about 2 g round the bends
		float[] speed = new float[n];
		for (int i = 0; i < n; i++) speed[i] = straight[i] && straight[(i + 1) % n] ? fast : slow;
		ByteArrayOutputStream c = new ByteArrayOutputStream(), a = new ByteArrayOutputStream(), b = new ByteArrayOutputStream(), q = new ByteArrayOutputStream(), s = new ByteArrayOutputStream();
		int propCount = Math.min(8, avail(props) / 28), changes = 0;
		for (int i = 0; i < n; i++) {
			double[] prev = p[(i + n - 1) % n], next = p[(i + 1) % n];
			double dx = next[0] - prev[0], dz = next[1] - prev[1], len = Math.hypot(dx, dz), nx = -dz / len, nz = dx / len;
			floats(c, p[i][0], 0, p[i][1]);
			floats(a, p[i][0] + 25 * nx, 0, p[i][1] + 25 * nz);
			floats(b, p[i][0] - 25 * nx, 0, p[i][1] - 25 * nz);
			// Only changes are stored, as (index, speed) pairs of 8 bytes; point 0 is compared
			// with point n - 1.
			if (speed[i] != speed[(i + n - 1) % n]) {
				floats(s, i, speed[i]);
				changes++;
			}
			int side = i % 2 == 0 ? 160 : -160;
			// i * propCount % n < propCount picks about propCount evenly spaced points; each prop
			// is 7 floats, 28 bytes.
			if (i * propCount % n < propCount && q.size() < propCount * 28) // props beside the track, spread round it
				floats(q, PROP_MODELS[(t + i) % PROP_MODELS.length] + 1, p[i][0] + side * nx, 0, p[i][1] + side * nz, 0, 45 * i, 0);
		}
		data.put(centre, c.toByteArray());
		data.put(line0, a.toByteArray());
		data.put(line1, b.toByteArray());
		data.put(props, q.toByteArray());
		for (long id : new long[] {speeds0, speeds1}) {
			byte[] d = s.toByteArray();
			// Each table has its own size limit, so the two tables can differ.
			if (changes == 0 || changes > avail(id) / 8) { // too few pairs for every change: one slow speed all round
				ByteArrayOutputStream one = new ByteArrayOutputStream();
				floats(one, 1, slow); // point 1: the AI reads its first speed there
				d = one.toByteArray();
			}
			data.put(id, d);
		}
	}

	// point at arc length u from the middle of the first straight: x, z, 1 on a straight else -1
	static double[] stadium(double u, double l, double r) {
		double per = 2 * l + 2 * Math.PI * r, arc = Math.PI * r;
		// Brings a negative u from a reversed track into 0..per.
		u = ((u % per) + per) % per;
		if (u < l / 2) return new double[] {u, -r, 1};
		if ((u -= l / 2) < arc) return new double[] {l / 2 + r * Math.sin(u / r), -r * Math.cos(u / r), -1};
		if ((u -= arc) < l) return new double[] {l / 2 - u, r, 1};
		if ((u -= l) < arc) return new double[] {-l / 2 - r * Math.sin(u / r), r * Math.cos(u / r), -1};
		return new double[] {u - arc - l / 2, -r, 1};
	}

	static int avail(long id) {
		Integer next = ids.higherKey((int) (id >> 32));
		// The 9 bytes are the size, key and type header; entries at 4 and 6127 leave 6127 - 4 - 9
		// = 6114 bytes.
		return (next == null ? LIMIT : next) - (int) (id >> 32) - 9;
	}

	static void floats(ByteArrayOutputStream b, double... v) {
		for (double f : v) {
			int bits = Float.floatToIntBits((float) f);
			// write(int) keeps only the low 8 bits, so this is big-endian.
			b.write(bits >> 24);
			b.write(bits >> 16);
			b.write(bits >> 8);
			b.write(bits);
		}
	}

	// MIDI format 0, one track: C E G, then end of track
	static byte[] midi() {
		// Header length 6, format 0, one track, 96 ticks a quarter; the track length 28 is three
		// 8-byte notes plus the 4-byte end event.
		int[] v = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 28,
			0, 0x90, 60, 100, 96, 0x80, 60, 64, 0, 0x90, 64, 100, 96, 0x80, 64, 64, 0, 0x90, 67, 100, 96, 0x80, 67, 64, 0, 0xFF, 0x2F, 0};
		byte[] d = new byte[v.length];
		for (int i = 0; i < v.length; i++) d[i] = (byte) v[i];
		return d;
	}

	// AMR-NB: the magic line, then 50 NO_DATA frames (one second of silence)
	static byte[] amr() {
		// 6 magic bytes plus 50 one-byte frames makes 56.
		byte[] d = Arrays.copyOf("#!AMR\n".getBytes(), 56);
		Arrays.fill(d, 6, 56, (byte) 0x7C);
		return d;
	}
}
