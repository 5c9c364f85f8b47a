/*
 * Stand-in for the remote listing server, which can't be had: a small HTTP server on 127.0.0.1
 * that computes each answer from the request and the data file stubs/listings.xml, in the XML
 * that the app's com.lorranix.android.xml classes read.
 */
package com.lorranix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Answers HTTP calls from the app's own data file rather than from a real listing server, so
 * nothing here shows how that server behaves. Paths starting with "Image" or "Wedge" get one fixed
 * 64×48 PNG. Other paths go through the synchronized answer, which builds a "response" XML
 * document, writes it out, and replaces "{base}" with this server's url; a thrown exception
 * becomes a 500 carrying its text. Accounts, sessions, saved listings and saved searches live only
 * in this object's maps. Save, Delete and SavedList calls are refused unless the session token
 * came from Register or AccountLogin. Searches filter by the sold flag, then either sort nearest
 * first from a latitude/longitude or match address and place filters, and return one page.
 */
public class ListingServer {
	private final Document data;
	private final HttpServer server;
	private final byte[] placeholderPng;
	/** The office whose branding the login hands out: the app's home brand. */
	private String homeOffice;
	/** Accounts by user name: password and e-mail; sessions by token: user name. */
	private final Map<String, String[]> accounts = new HashMap<String, String[]>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** Saved listings by user name: by listing id, the name and the notification choice. */
	private final Map<String, Map<String, String[]>> savedListings = new HashMap<String, Map<String, String[]>>();
	/** Saved searches by user name: by search name, the search's parameters. */
	private final Map<String, Map<String, Map<String, String>>> savedSearches = new HashMap<String, Map<String, Map<String, String>>>();

	public ListingServer(File dataFile) throws Exception {
		data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile);
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new java.awt.Color(0x4F7CAC));
		g.fillRect(0, 0, 64, 48);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		placeholderPng = png.toByteArray();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on the data file stubs/listings.xml of the project. */
	public static ListingServer start() throws Exception {
		return new ListingServer(new File("stubs/listings.xml"));
	}

	/** Makes the office of that id the app's home brand (the first office by default). */
	public void setHomeOffice(String id) {
		homeOffice = id;
	}

	/** The base URL, ending in "/". */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		byte[] body;
		String type = "text/xml";
		try {
			if (path.startsWith("Image") || path.startsWith("Wedge")) {
				body = placeholderPng;
				type = "image/png";
			} else {
				body = answer(path, q).getBytes("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = e.toString().getBytes("UTF-8");
			ex.sendResponseHeaders(500, body.length);
			ex.getResponseBody().write(body);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body.length == 0 ? -1 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		ex.close();
	}

	private synchronized String answer(String path, Map<String, String> q) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element resp = doc.createElement("response");
		doc.appendChild(resp);
		if (path.equals("Login.action")) {
			// A data file with no menus gives a login response with none.
			Element menu = first(data.getDocumentElement(), "mainMenu");
			if (menu != null) {
				resp.appendChild(doc.importNode(menu, true));
			}
			Element home = offices().get(0);
			for (Element office : offices()) {
				if (office.getAttribute("id").equals(homeOffice)) {
					home = office;
				}
			}
			resp.appendChild(doc.importNode(home, true));
		} else if (path.equals("GetLeadInfo.action")) {
			Element nearest = null;
			double best = Double.MAX_VALUE;
			for (Element office : offices()) {
				double d = office.hasAttribute("latitude")
						? miles(office, Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude"))) : best;
				if (d < best) {
					best = d;
					nearest = office;
				}
			}
			resp.appendChild(doc.importNode(nearest, true));
		} else if (path.equals("AdvancedSettings.action")) {
			Element settings = doc.createElement("refineSettings");
			settings.appendChild(doc.importNode(first(data.getDocumentElement(), "countryList"), true));
			resp.appendChild(settings);
		} else if (path.equals("Search.action") && q.containsKey("savedSearch")) {
			Map<String, String> saved = savedSearches.getOrDefault(sessions.get(q.get("session")), new HashMap<String, Map<String, String>>()).get(q.get("savedSearch"));
			if (saved == null) {
				refuse(resp, "No saved search is named " + q.get("savedSearch") + ".");
			} else {
				Map<String, String> again = new HashMap<String, String>(saved);
				again.put("page", q.get("page"));
				again.put("perPage", q.get("perPage"));
				search(doc, resp, again);
			}
		} else if (path.equals("Search.action")) {
			search(doc, resp, q);
		} else if (path.equals("Property.action")) {
			Element p = findProperty(q.get("id"));
			if (p != null) {
				resp.appendChild(withOffice(doc, p));
			}
		} else if (sessions.get(q.get("session")) == null && path.matches("Save.*|Delete.*|SavedList.*")) {
			refuse(resp, "Please sign in first.");
		} else if (path.equals("SavedList.action")) {
			savedList(doc, resp, sessions.get(q.get("session")));
		} else if (path.equals("SaveListing.action")) {
			Map<String, String[]> saved = savedListings.computeIfAbsent(sessions.get(q.get("session")), u -> new java.util.LinkedHashMap<String, String[]>());
			boolean update = saved.containsKey(q.get("id"));
			saved.put(q.get("id"), new String[] {q.get("name"), q.get("notify")});
			resp.setAttribute("message", update ? "Listing updated." : "Listing saved.");
		} else if (path.equals("DeleteListing.action")) {
			Map<String, String[]> saved = savedListings.getOrDefault(sessions.get(q.get("session")), new HashMap<String, String[]>());
			if (saved.values().removeIf(entry -> entry[0].equals(q.get("name")))) {
				resp.setAttribute("message", "\"" + q.get("name") + "\" was deleted.");
			} else {
				refuse(resp, "No saved listing is named " + q.get("name") + ".");
			}
		} else if (path.equals("DeleteSearch.action")) {
			Map<String, Map<String, String>> saved = savedSearches.getOrDefault(sessions.get(q.get("session")), new HashMap<String, Map<String, String>>());
			if (saved.remove(q.get("name")) != null) {
				resp.setAttribute("message", "\"" + q.get("name") + "\" was deleted.");
			} else {
				refuse(resp, "No saved search is named " + q.get("name") + ".");
			}
		} else if (path.equals("SaveSearch.action")) {
			Map<String, String> params = new HashMap<String, String>(q);
			params.remove("session");
			savedSearches.computeIfAbsent(sessions.get(q.get("session")), u -> new java.util.LinkedHashMap<String, Map<String, String>>()).put(q.get("name"), params);
			resp.setAttribute("message", "Search \"" + q.get("name") + "\" saved.");
		} else if (path.equals("Register.action")) {
			if (accounts.containsKey(q.get("user"))) {
				refuse(resp, "The user name " + q.get("user") + " is already taken.");
			} else {
				accounts.put(q.get("user"), new String[] {q.get("password"), q.get("email")});
				openSession(resp, q.get("user"));
			}
		} else if (path.equals("AccountLogin.action")) {
			String[] account = accounts.get(q.get("user"));
			if (account == null || !account[0].equals(q.get("password"))) {
				refuse(resp, "Invalid user name or password.");
			} else {
				openSession(resp, q.get("user"));
			}
		} else {
			throw new IllegalArgumentException("Unknown call " + path);
		}
		StringWriter w = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(w));
		return w.toString().replace("{base}", url());
	}

	/** The user's saved listings, each with its listing's record. */
	private void savedList(Document doc, Element resp, String user) {
		Element list = doc.createElement("saveddata");
		resp.appendChild(list);
		for (Map.Entry<String, String[]> e : savedListings.getOrDefault(user, new HashMap<String, String[]>()).entrySet()) {
			Element p = findProperty(e.getKey());
			Element saved = doc.createElement("savedProperty");
			saved.setAttribute("name", e.getValue()[0]);
			saved.setAttribute("applicationType", "true".equals(p.getAttribute("sold")) ? "SOLD" : "FOR_SALE");
			Element copy = (Element) doc.importNode(p, true);
			if (first(copy, "units") != null) {
				copy.removeChild(first(copy, "units"));
			}
			saved.appendChild(copy);
			Element image = doc.createElement("image");
			image.setAttribute("url", p.getAttribute("thumbnail"));
			saved.appendChild(image);
			Element notify = doc.createElement("notificationSettings");
			notify.setAttribute("active", e.getValue()[1]);
			saved.appendChild(notify);
			list.appendChild(saved);
		}
		for (Map.Entry<String, Map<String, String>> e : savedSearches.getOrDefault(user, new HashMap<String, Map<String, String>>()).entrySet()) {
			Map<String, String> params = new HashMap<String, String>(e.getValue());
			params.remove("name");
			String application = params.remove("application");
			Element saved = doc.createElement("savedSearch");
			saved.setAttribute("name", e.getKey());
			saved.setAttribute("applicationType", application != null ? application : "FOR_SALE");
			saved.setAttribute("searchInfo", params.toString().replaceAll("[{}]", ""));
			Document count = doc.getImplementation().createDocument(null, "response", null);
			search(count, count.getDocumentElement(), params);
			saved.setAttribute("summary", count.getDocumentElement().getAttribute("total") + " listings");
			Element notify = doc.createElement("notificationSettings");
			notify.setAttribute("active", "false");
			saved.appendChild(notify);
			list.appendChild(saved);
		}
	}

	private static void refuse(Element resp, String message) {
		resp.setAttribute("error", "true");
		resp.setAttribute("message", message);
	}

	private void openSession(Element resp, String user) {
		String token = java.util.UUID.randomUUID().toString();
		sessions.put(token, user);
		resp.setAttribute("session", token);
		resp.setAttribute("message", "Welcome, " + user + ".");
	}

	/** Type 16: nearest first from latitude/longitude; otherwise matching the address text. */
	private void search(Document doc, Element resp, Map<String, String> q) {
		List<Element> found = new ArrayList<Element>();
		final Map<Element, Double> dist = new HashMap<Element, Double>();
		String address = q.get("address");
		boolean sold = "SOLD".equals(q.get("application"));
		for (Element p : children(data.getDocumentElement(), "property")) {
			if (sold != "true".equals(p.getAttribute("sold"))) {
				continue;
			}
			if (q.containsKey("latitude")) {
				dist.put(p, miles(p, Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude"))));
				found.add(p);
			} else if ((address == null || matches(p, address)) && (address != null || q.containsKey("country"))
					&& same(q.get("country"), p.hasAttribute("country") ? p.getAttribute("country") : "US")
					&& same(q.get("province"), p.getAttribute("state")) && same(q.get("city"), p.getAttribute("city"))) {
				found.add(p);
			}
		}
		found.sort(Comparator.comparing((Element p) -> dist.getOrDefault(p, 0.0)));
		int perPage = Integer.parseInt(q.getOrDefault("perPage", "10"));
		int page = Integer.parseInt(q.getOrDefault("page", "0"));
		resp.setAttribute("total", String.valueOf(found.size()));
		resp.setAttribute("page", String.valueOf(page));
		resp.setAttribute("lastPage", String.valueOf((found.size() + perPage - 1) / perPage));
		resp.setAttribute("applicationType", sold ? "3" : "1");
		resp.appendChild(doc.importNode(first(data.getDocumentElement(), "disclaimer"), true));
		for (int i = page * perPage; i < Math.min(found.size(), (page + 1) * perPage); i++) {
			Element p = (Element) doc.importNode(found.get(i), true);
			Element units = first(p, "units");
			if (units != null) {
				p.removeChild(units);
			}
			if (dist.containsKey(found.get(i))) {
				p.setAttribute("distance", String.format(Locale.US, "%.1f mi", dist.get(found.get(i))));
			}
			resp.appendChild(p);
		}
	}

	/** Whether an optional filter (null: none) equals the value, ignoring case. */
	private static boolean same(String filter, String value) {
		return filter == null || filter.equalsIgnoreCase(value);
	}

	private static boolean matches(Element p, String text) {
		String t = text.toLowerCase(Locale.US);
		for (String field : new String[] {"street", "city", "state", "zip"}) {
			if (p.getAttribute(field).toLowerCase(Locale.US).contains(t)) {
				return true;
			}
		}
		return false;
	}

	private static double miles(Element p, double lat, double lng) {
		double lat2 = Double.parseDouble(p.getAttribute("latitude"));
		double lng2 = Double.parseDouble(p.getAttribute("longitude"));
		double dLat = Math.toRadians(lat2 - lat);
		double dLng = Math.toRadians(lng2 - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A copy of the listing with its office's branding; a unit takes its building's office. */
	private Element withOffice(Document doc, Element p) {
		Element copy = (Element) doc.importNode(p, true);
		Element owner = p;
		while (owner.getAttribute("office").isEmpty() && owner.getParentNode().getParentNode() instanceof Element) {
			owner = (Element) owner.getParentNode().getParentNode();
		}
		for (Element office : offices()) {
			if (office.getAttribute("id").equals(owner.getAttribute("office"))) {
				copy.appendChild(doc.importNode(office, true));
			}
		}
		return copy;
	}

	private Element findProperty(String id) {
		NodeList all = data.getElementsByTagName("property");
		for (int i = 0; i < all.getLength(); i++) {
			if (((Element) all.item(i)).getAttribute("id").equals(id)) {
				return (Element) all.item(i);
			}
		}
		return null;
	}

	private List<Element> offices() {
		return children(first(data.getDocumentElement(), "offices"), "brinfo");
	}

	private static Element first(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}
}
