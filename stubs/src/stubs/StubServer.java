// Stands in for the app backend, the places (https), weather and directions servers the app calls.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer
{
	public static final class Spot
	{
		public final int lon, lat, type;
		public final long time;

		Spot(int lon, int lat, int type, long time)
		{
			this.lon = lon; this.lat = lat; this.type = type; this.time = time;
		}
	}

	public static final class Incident
	{
		public final int lon, lat, type;
		public final long time;
		public final String message;

		Incident(int lon, int lat, int type, long time, String message)
		{
			this.lon = lon; this.lat = lat; this.type = type; this.time = time; this.message = message;
		}
	}

	private static final double NEAR_KM = 5;
	private static StubServer sServer;

	private final List<Spot> mSpots = new ArrayList<>();
	private final List<Incident> mIncidents = new ArrayList<>();
	private final Map<String, Integer> mKarma = new HashMap<>(), mRated = new HashMap<>();
	private final Set<String> mAnswered = new HashSet<>();
	private final List<String> mRequests = new ArrayList<>();
	private final List<String[]> mPlaces = new ArrayList<>();

	public static synchronized StubServer start()
	{
		if (sServer != null)
			return sServer;
		try
		{
			StubServer s = new StubServer();
			List<String> lines = Files.readAllLines(Paths.get("stubs/places.tsv"));
			for (String line : lines.subList(2, lines.size()))
				s.mPlaces.add(line.split("\t"));

			char[] pw = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream("stubs/flickr.p12"))
			{
				ks.load(in, pw);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);

			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			http.createContext("/", s::handle);
			https.createContext("/", s::handle);
			http.start();
			https.start();
			sServer = s;
			return s;
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	public synchronized void reset()
	{
		mSpots.clear(); mIncidents.clear(); mKarma.clear(); mRated.clear(); mAnswered.clear(); mRequests.clear();
	}

	public synchronized List<Spot> spots() { return new ArrayList<>(mSpots); }
	public synchronized List<Incident> incidents() { return new ArrayList<>(mIncidents); }
	public synchronized int karma(String id) { return mKarma.getOrDefault(id, 0); }
	public synchronized void setKarma(String id, int karma) { mKarma.put(id, karma); }
	public synchronized boolean answeredShare(String id) { return mAnswered.contains(id); }
	public synchronized Integer rated(String id) { return mRated.get(id); }
	public synchronized List<String> requests() { return new ArrayList<>(mRequests); }

	public synchronized void addSpot(int lon, int lat, int type, int ageMinutes)
	{
		mSpots.add(new Spot(lon, lat, type, System.currentTimeMillis() - ageMinutes * 60000L));
	}

	public synchronized void addIncident(int lon, int lat, int type, int ageMinutes, String encodedMessage)
	{
		mIncidents.add(new Incident(lon, lat, type, System.currentTimeMillis() - ageMinutes * 60000L, encodedMessage));
	}

	private synchronized void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath(), raw = ex.getRequestURI().getRawQuery();
		mRequests.add(path + "?" + (raw == null ? "" : raw));
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String p : raw.split("&"))
				if (p.indexOf('=') > 0)
					q.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		String reply = reply(path, q);
		byte[] b = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(reply == null ? 404 : 200, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	private String reply(String path, Map<String, String> q)
	{
		long now = System.currentTimeMillis();
		String id = q.get("id");
		switch (path)
		{
		case "/parkadd.php":
			mSpots.add(new Spot(num(q, "lon"), num(q, "lat"), num(q, "type"), now));
			return "OK";
		case "/incidentadd.php":
			mIncidents.add(new Incident(num(q, "lon"), num(q, "lat"), num(q, "type"), now, q.getOrDefault("message", "")));
			return "OK";
		case "/parkdata.php":
		{
			ByteBuffer b = ByteBuffer.allocate(2 + 14 * mSpots.size()).order(ByteOrder.LITTLE_ENDIAN);
			short n = 0;
			b.putShort(n);
			for (Spot s : mSpots)
				if (near(s.lon, s.lat, q))
				{
					n++;
					b.putInt(s.lon).putInt(s.lat).putShort((short) s.type).putInt((int) ((now - s.time) / 60000));
				}
			return base64(b.putShort(0, n));
		}
		case "/incidentdata.php":
		{
			int size = 2;
			for (Incident c : mIncidents)
				size += 16 + c.message.getBytes(StandardCharsets.UTF_8).length;
			ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
			short n = 0;
			b.putShort(n);
			for (Incident c : mIncidents)
				if (near(c.lon, c.lat, q))
				{
					byte[] m = c.message.getBytes(StandardCharsets.UTF_8);
					n++;
					b.putInt(c.lon).putInt(c.lat).putShort((short) c.type).putInt((int) ((now - c.time) / 60000));
					b.putShort((short) m.length).put(m);
				}
			return "<html><head></head>\n" + base64(b.putShort(0, n));
		}
		case "/userdata.php":
			return karmaReply(id);
		case "/addkarma.php":
			mKarma.put(id, karma(id) + 1);
			return karmaReply(id);
		case "/hasshared.php":
			mAnswered.add(id);
			return karmaReply(id);
		case "/hasrated.php":
			return karma(id) > 0 && !Integer.valueOf(1).equals(mRated.get(id)) ? "1" : "0";
		case "/rate.php":
			mRated.put(id, num(q, "rated"));
			return "OK";
		// Only lat and lon are read: the nearest places row by this file's flat-earth distance is
		// returned whatever method the request names, while the real REST service dispatches on
		// that method and answers with more place fields.
		case "/services/rest/":
		{
			double lat = dbl(q.get("lat")), lon = dbl(q.get("lon"));
			String[] p = Collections.min(mPlaces, Comparator.comparingDouble(r -> km(lat, lon, dbl(r[1]), dbl(r[2]))));
			return "<rsp stat=\"ok\"><places><place woeid=\"" + p[0] + "\"/></places></rsp>";
		}
		case "/forecastrss":
			for (String[] p : mPlaces)
				if (p[0].equals(q.get("w")))
					return weather(p);
			return null;
		case "/maps/api/directions/xml":
		{
			// Origin and destination must be "lat,lng" text here, or parsing throws; the real
			// Directions service also accepts addresses and place names.
			String[] o = decode(q.get("origin")).split(","), d = decode(q.get("destination")).split(",");
			// The route is always an L of two steps, from the origin to (origin lat, destination
			// lng) and then to the destination, with only start and end locations per step; the
			// real service follows roads and adds polylines, distances and durations.
			double[][] pts = { { dbl(o[0]), dbl(o[1]) }, { dbl(o[0]), dbl(d[1]) }, { dbl(d[0]), dbl(d[1]) } };
			StringBuilder s = new StringBuilder("<DirectionsResponse><status>OK</status><route><leg>");
			for (int i = 0; i < 2; i++)
				s.append("<step>").append(location("start", pts[i])).append(location("end", pts[i + 1])).append("</step>");
			return s.append("</leg></route></DirectionsResponse>").toString();
		}
		default:
			return null;
		}
	}

	private String karmaReply(String id)
	{
		int k = karma(id);
		return Integer.toString(k > 0 && !mAnswered.contains(id) ? -k : k);
	}

	// Columns: woeid lat lon city region country temp code chill direction speed sunrise sunset, 5 codes, 5 highs.
	private static String weather(String[] p)
	{
		StringBuilder f = new StringBuilder();
		LocalDate day = LocalDate.now();
		for (int i = 0; i < 5; i++)
			f.append("<yweather:forecast day=\"").append(day.plusDays(i).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US))
				.append("\" code=\"").append(p[13 + i]).append("\" high=\"").append(p[18 + i]).append("\"/>");
		return String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\"><channel>"
			+ "<title>Weather - %4$s</title><description>Weather for %4$s, %5$s, %6$s</description>"
			+ "<yweather:location city=\"%4$s\" region=\"%5$s\" country=\"%6$s\"/>"
			+ "<yweather:wind chill=\"%9$s\" direction=\"%10$s\" speed=\"%11$s\"/>"
			+ "<yweather:astronomy sunrise=\"%12$s\" sunset=\"%13$s\"/>"
			+ "<item><yweather:condition temp=\"%7$s\" code=\"%8$s\"/>", (Object[]) p)
			+ f + "</item></channel></rss>";
	}

	private static String location(String name, double[] p)
	{
		return "<" + name + "_location><lat>" + p[0] + "</lat><lng>" + p[1] + "</lng></" + name + "_location>";
	}

	private static boolean near(int lon, int lat, Map<String, String> q)
	{
		return km(lat / 1e6, lon / 1e6, num(q, "lat") / 1e6, num(q, "lon") / 1e6) < NEAR_KM;
	}

	private static double km(double lat1, double lon1, double lat2, double lon2)
	{
		return 111.2 * Math.hypot(lat2 - lat1, (lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)));
	}

	private static String base64(ByteBuffer b)
	{
		return Base64.getEncoder().encodeToString(Arrays.copyOf(b.array(), b.position()));
	}

	private static int num(Map<String, String> q, String key) { return Integer.parseInt(decode(q.get(key))); }
	private static double dbl(String s) { return Double.parseDouble(decode(s).trim()); }
	private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
}
