/*
 * Stub server (stand-in for the app's server, which can't be had): its in-memory state, seeded
 * from stub-data.json, and the JSON envelope every service call answers with.
 */
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

public class StubState {
	final ObjectMapper mapper = new ObjectMapper();
	final SecureRandom random = new SecureRandom();
	Map<String, Object> version;
	List<Map<String, Object>> banks;
	List<Map<String, Object>> spareYjAccounts;
	List<Map<String, Object>> users;
	/** Codes sent by mail or SMS: receiver, code. */
	final List<String[]> outbox = new ArrayList<String[]>();
	private long nextId = 5000;

	StubState() {
		reset();
	}

	/** Back to the seed data. */
	@SuppressWarnings("unchecked")
	public synchronized void reset() {
		outbox.clear();
		try {
			Map<String, Object> data = mapper.readValue(StubState.class.getResourceAsStream("/stub-data.json"), Map.class);
			version = (Map<String, Object>) data.get("version");
			banks = (List<Map<String, Object>>) data.get("banks");
			spareYjAccounts = (List<Map<String, Object>>) data.get("spareYjAccounts");
			users = (List<Map<String, Object>>) data.get("users");
		} catch (Exception e) {
			throw new IllegalStateException("stub-data.json", e);
		}
	}

	synchronized long newId() {
		return nextId++;
	}

	String ok(Object data) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("state", 1);
		json.put("data", data);
		return write(json);
	}

	String error(String message) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("state", -1);
		json.put("error", message);
		return write(json);
	}

	private String write(Object o) {
		try {
			return mapper.writeValueAsString(o);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public Map<String, Object> user(long userId) {
		for (Map<String, Object> u : users) {
			if (number(u.get("id")) == userId) {
				return u;
			}
		}
		return null;
	}

	Map<String, Object> userBy(String key, String value) {
		for (Map<String, Object> u : users) {
			if (value != null && value.equals(u.get(key))) {
				return u;
			}
		}
		return null;
	}

	/** What the app may keep of a user: the columns of its user table. */
	public Map<String, Object> record(Map<String, Object> user) {
		return pick(user, "id", "uname", "email", "mobile", "publickey");
	}

	static Map<String, Object> pick(Map<String, Object> from, String... keys) {
		Map<String, Object> to = new LinkedHashMap<String, Object>();
		for (String key : keys) {
			to.put(key, from.get(key));
		}
		return to;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Map<String, Object> owner, String key) {
		return (List<Map<String, Object>>) owner.get(key);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> wallet(Map<String, Object> user) {
		return (Map<String, Object>) user.get("wallet");
	}

	static Map<String, Object> byId(List<Map<String, Object>> rows, long id) {
		for (Map<String, Object> row : rows) {
			if (number(row.get("id")) == id) {
				return row;
			}
		}
		return null;
	}

	static double number(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : 0;
	}

	static void add(Map<String, Object> map, String key, double amount) {
		map.put(key, Math.round((number(map.get(key)) + amount) * 100) / 100.0);
	}

	/** A page (from 1) of rows as {total, rows}, each row cut to the given keys. */
	static Map<String, Object> page(List<Map<String, Object>> rows, int page, int size, String... keys) {
		Map<String, Object> grid = new HashMap<String, Object>();
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = Math.max(0, (page - 1) * size); i < rows.size() && i < page * size; i++) {
			out.add(pick(rows.get(i), keys));
		}
		grid.put("total", rows.size());
		grid.put("rows", out);
		return grid;
	}

	/** Decrypts what the app's RSA.encrypt made with the user's public key, or null. */
	String decrypt(Map<String, Object> user, String cipherText) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.getDecoder().decode((String) user.get("privatekey"))));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] data = Base64.getDecoder().decode(cipherText);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < data.length; i += 128) {
				out.write(cipher.doFinal(data, i, Math.min(128, data.length - i)));
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	boolean payPasswordMatches(Map<String, Object> user, String rsaPwd) {
		return user != null && user.get("paypassword").equals(decrypt(user, rsaPwd));
	}

	/**
	 * Unlike a real mail or SMS service, nothing leaves the process: the six-digit code,
	 * zero-padded (for example 4217 gives "004217"), is kept in the outbox with its receiver.
	 */
	synchronized String sendCode(String receiver) {
		String code = String.format("%06d", random.nextInt(1000000));
		outbox.add(new String[] { receiver, code });
		return code;
	}

	/** The last code sent to receiver, or null. */
	public synchronized String lastCode(String receiver) {
		for (int i = outbox.size() - 1; i >= 0; i--) {
			if (outbox.get(i)[0].equals(receiver)) {
				return outbox.get(i)[1];
			}
		}
		return null;
	}
}
