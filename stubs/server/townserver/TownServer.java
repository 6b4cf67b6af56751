/*
 * Stand-in for the town's server, written for this project: a small working replacement that
 * speaks the app's protocol on 127.0.0.1 port 80 (stubs/hosts points the server names there).
 * It starts from data.json beside it and keeps what it is sent while it runs.
 */
package townserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class TownServer implements AutoCloseable {

	/** What the app signs its json with (HardCodedValues.HardCodedPassword). */
	public static final String SECRET = "PLACEHOLDER_PASSWORD";
	public static final String OK = "http200OKhttp200";

	private final HttpServer m_http;
	private final JSONObject m_data;
	/** installation_uuid to {user_id, project_id} */
	private final Map<String, int[]> m_registrations = new HashMap<String, int[]>();
	/** the pictures of the reports, by the MD5 of their bytes */
	private final Map<String, byte[]> m_pictures = new HashMap<String, byte[]>();

	private TownServer(JSONObject data) throws IOException {
		m_data = data;
		// where stubs/hosts puts the server names: 127.0.0.1
		m_http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.backend.example"), 80), 0);
		m_http.createContext("/", this::handle);
		m_http.start();
	}

	/** Starts the server with the starting data of stubs/server/townserver/data.json. */
	public static TownServer start() throws IOException, JSONException {
		byte[] data = Files.readAllBytes(Paths.get("stubs/server/townserver/data.json"));
		return new TownServer(new JSONObject(new String(data, StandardCharsets.UTF_8)));
	}

	@Override
	public void close() {
		m_http.stop(0);
	}

	/** The account with this email, or null. */
	public synchronized JSONObject account(String email) throws JSONException {
		return find("accounts", "email", email);
	}

	/** Binds an installation to the project of the account with this email, as a registration does. */
	public synchronized void register(String installationUuid, String email) throws JSONException {
		JSONObject account = account(email);
		m_registrations.put(installationUuid, new int[] { account.getInt("id"), account.getInt("project_id") });
	}

	/** The reports that the server holds, the sent pictures among them. */
	public synchronized JSONArray reports() throws JSONException {
		return new JSONArray(m_data.getJSONArray("reports").toString());
	}

	/** A report with its picture from this installation, as save_picture.php takes it from the app. */
	public synchronized void report(String installationUuid, String title, double latitude, double longitude,
			byte[] picture) throws Exception {
		JSONObject data = new JSONObject().put("title", title).put("description", title).put("md5_hash", md5(picture))
				.put("location", new JSONObject().put("latitude", latitude).put("longitude", longitude));
		savePicture(new JSONObject().put("installation_uuid", installationUuid).put("data", data), picture);
	}

	/** The {user_id, project_id} that this installation is bound to, or null. */
	public synchronized int[] registration(String installationUuid) {
		return m_registrations.get(installationUuid);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Object answer;
		try {
			String path = exchange.getRequestURI().getPath();
			String page = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			synchronized (this) {
				if (exchange.getRequestMethod().equals("GET"))
					answer = get(page, query);
				else
					answer = post(page, parts(exchange));
			}
		} catch (Exception e) {
			answer = "]]~Error 500: " + e;
		}
		boolean picture = answer instanceof byte[];
		byte[] body = picture ? (byte[]) answer : ((String) answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", picture ? "image/jpeg" : "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private Object get(String page, Map<String, String> query) throws Exception {
		if (page.equals("get_notifications_personal.php"))
			return notifications(query.get("guid"));
		if (page.equals("get_picture.php"))
			return picture(query.get("md5"), Integer.parseInt(query.get("maxwidth")));
		if (page.equals("unassign_device.php")) {
			if (m_registrations.remove(query.get("installation_uuid")) == null)
				return "]]~Error 300: installation not registered";
			return OK;
		}
		return "]]~Error 404: " + page;
	}

	private String post(String page, Map<String, byte[]> parts) throws Exception {
		String signed = new String(parts.get("json"), StandardCharsets.UTF_8);
		String text = signed.substring(0, signed.length() - 32);
		if (!md5(text + SECRET).equals(signed.substring(signed.length() - 32)))
			return "]]~Error 403: wrong signature";
		JSONObject json = new JSONObject(text);
		if (page.equals("get_configuration.php"))
			return configuration(json.getString("installation_uuid"));
		if (page.equals("request_registration.php"))
			return register(json);
		if (page.equals("create_account.php"))
			return createAccount(json.getJSONObject("account"));
		if (page.equals("edit_account.php"))
			return editAccount(json.getString("installation_uuid"), json.getJSONObject("account"));
		if (page.equals("save_picture.php"))
			return savePicture(json, parts.get("picture_file"));
		if (page.equals("change_pass.php"))
			return account(json.getJSONObject("data").getString("email")) != null ? OK
					: "]]~Error 305: unknown email";
		return "]]~Error 404: " + page;
	}

	private String configuration(String installationUuid) throws JSONException {
		int[] registration = m_registrations.get(installationUuid);
		if (registration == null) {
			JSONArray projects = new JSONArray();
			JSONArray all = m_data.getJSONArray("projects");
			for (int i = 0; i < all.length(); i++)
				projects.put(new JSONObject().put("name", all.getJSONObject(i).getString("name"))
						.put("project_hash", all.getJSONObject(i).getString("hash")));
			return error(300, "device not registered").put("available_projects", projects).toString();
		}
		JSONObject account = find("accounts", "id", registration[0]);
		JSONObject project = find("projects", "id", registration[1]);
		JSONObject config = new JSONObject(project.getJSONObject("settings").toString());
		config.put("user", new JSONObject()
				.put("user_id", account.getInt("id"))
				.put("user_name", account.getString("email"))
				.put("user_firstname", account.getString("firstname"))
				.put("user_lastname", account.getString("lastname"))
				.put("user_phone", account.getString("phone"))
				.put("project_id", project.getInt("id"))
				.put("project_name", project.getString("name")));
		return config.toString();
	}

	/** A picture of a registered installation becomes a new report, where it was taken. */
	private String savePicture(JSONObject json, byte[] file) throws Exception {
		int[] registration = m_registrations.get(json.getString("installation_uuid"));
		if (registration == null)
			return "]]~Error 300: installation not registered";
		JSONObject data = json.getJSONObject("data");
		String md5 = md5(file);
		if (!md5.equals(data.getString("md5_hash")))
			return "]]~Error 302: picture damaged";
		m_pictures.put(md5, file);
		JSONArray reports = m_data.getJSONArray("reports");
		int id = nextId(reports);
		JSONObject location = data.getJSONObject("location");
		reports.put(new JSONObject().put("id", id).put("status", "melding")
				.put("name", data.getString("title")).put("description", data.getString("description"))
				.put("latitude", location.getDouble("latitude")).put("longitude", location.getDouble("longitude"))
				.put("timestamp", System.currentTimeMillis() / 1000).put("installation_uuid", json.getString("installation_uuid"))
				.put("user_id", registration[0]).put("followers", new JSONArray()).put("media_ids", new JSONArray().put(md5))
				.put("messages", new JSONArray()));
		return OK;
	}

	/** The reports as GeoJSON points, with what is this installation's own and what its user follows. */
	private String notifications(String installationUuid) throws JSONException {
		int[] registration = m_registrations.get(installationUuid);
		JSONArray features = new JSONArray();
		JSONArray reports = m_data.getJSONArray("reports");
		for (int i = 0; i < reports.length(); i++) {
			JSONObject report = reports.getJSONObject(i);
			boolean following = false;
			JSONArray followers = report.getJSONArray("followers");
			for (int j = 0; registration != null && j < followers.length(); j++)
				following |= followers.getInt(j) == registration[0];
			JSONObject properties = new JSONObject();
			for (String key : new String[] { "id", "status", "name", "description", "timestamp", "media_ids", "messages" })
				properties.put(key, report.get(key));
			properties.put("following", following)
					.put("own_notification", installationUuid.equals(report.optString("installation_uuid")));
			features.put(new JSONObject().put("type", "Feature").put("properties", properties)
					.put("geometry", new JSONObject().put("type", "Point").put("coordinates",
							new JSONArray().put(report.getDouble("longitude")).put(report.getDouble("latitude")))));
		}
		return new JSONObject().put("type", "FeatureCollection").put("features", features).toString();
	}

	/** A stored picture, scaled down to maxWidth pixels wide when it is wider. */
	private Object picture(String md5, int maxWidth) throws IOException {
		byte[] picture = m_pictures.get(md5);
		if (picture == null)
			return "]]~Error 404: " + md5;
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
		if (image == null || image.getWidth() <= maxWidth)
			return picture;
		int height = image.getHeight() * maxWidth / image.getWidth();
		BufferedImage scaled = new BufferedImage(maxWidth, height, BufferedImage.TYPE_INT_RGB);
		scaled.createGraphics().drawImage(image.getScaledInstance(maxWidth, height, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(scaled, "jpg", out);
		return out.toByteArray();
	}

	/** By name and the password's MD5, or by the md5_code of a QR code. */
	private String register(JSONObject json) throws Exception {
		JSONObject account;
		int projectId;
		if (json.has("md5_code")) {
			JSONObject code = find("qr_codes", "md5_code", json.getString("md5_code"));
			if (code == null)
				return error(305, "unknown code").toString();
			account = find("accounts", "id", code.getInt("user_id"));
			projectId = code.getInt("project_id");
		} else {
			account = account(json.optString("user_name"));
			if (account == null)
				return error(305, "account not registered").toString();
			if (!md5(account.getString("password")).equals(json.optString("user_pass")))
				return error(306, "user or password wrong").toString();
			projectId = json.has("project_hash") ? find("projects", "hash", json.getString("project_hash")).getInt("id")
					: json.has("project_id") ? json.getInt("project_id") : account.getInt("project_id");
		}
		m_registrations.put(json.getString("installation_uuid"), new int[] { account.getInt("id"), projectId });
		return OK;
	}

	private String createAccount(JSONObject fields) throws JSONException {
		if (account(fields.getString("email")) != null)
			return "]]~Error 307: username exists";
		JSONArray accounts = m_data.getJSONArray("accounts");
		int id = nextId(accounts);
		JSONObject account = new JSONObject().put("id", id)
				.put("project_id", m_data.getJSONArray("projects").getJSONObject(0).getInt("id"));
		accounts.put(update(account, fields));
		return OK;
	}

	private String editAccount(String installationUuid, JSONObject fields) throws JSONException {
		int[] registration = m_registrations.get(installationUuid);
		if (registration == null)
			return "]]~Error 300: installation not registered";
		JSONObject account = find("accounts", "id", registration[0]);
		JSONObject owner = account(fields.getString("email"));
		if (owner != null && owner != account)
			return "]]~Error 307: username exists";
		update(account, fields);
		return OK;
	}

	private static JSONObject update(JSONObject account, JSONObject fields) throws JSONException {
		for (String key : new String[] { "email", "firstname", "lastname", "phone", "password" })
			if (fields.has(key))
				account.put(key, fields.getString(key));
		return account;
	}

	/** One more than the highest id in the list. */
	private static int nextId(JSONArray items) throws JSONException {
		int id = 1;
		for (int i = 0; i < items.length(); i++)
			id = Math.max(id, items.getJSONObject(i).getInt("id") + 1);
		return id;
	}

	private JSONObject find(String list, String key, Object value) throws JSONException {
		JSONArray items = m_data.getJSONArray(list);
		for (int i = 0; i < items.length(); i++)
			if (String.valueOf(items.getJSONObject(i).get(key)).equals(String.valueOf(value)))
				return items.getJSONObject(i);
		return null;
	}

	private static JSONObject error(int id, String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("id", id).put("message", message));
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return query;
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> parts(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headersStart);
			if (next < 0)
				break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
			int name = headers.indexOf("name=\"") + 6;
			byte[] content = new byte[next - 2 - (headersEnd + 4)];
			System.arraycopy(body, headersEnd + 4, content, 0, content.length);
			parts.put(headers.substring(name, headers.indexOf('"', name)), content);
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static String md5(String text) throws Exception {
		return md5(text.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}
}
