// Stand-in for a GitLab server: an HTTP server on 127.0.0.1 that answers the REST and OAuth calls
// NorteRex makes, from data it holds for the run: the user "alice" with a personal access token,
// the OAuth tokens it hands out, and the projects it is given (bare Git repositories, served to
// `git fetch` over Git's plain HTTP protocol). Like GitLab, it takes a personal access token in
// `PRIVATE-TOKEN` or `Authorization: Bearer`, and an OAuth token only as `Authorization: Bearer`.
// Start: java stubs/gitlab/GitLabServer.java [port] [group/project=/path/to/repository.git ...]
//        (prints its address and alice's token)
// As a browser for the OAuth sign-in: java stubs/gitlab/GitLabServer.java open <url>
//        (follows the authorization page's redirect, as a user who allows the access would)
package gitlab;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class GitLabServer {

	private static final String USER = "alice";
	private static final SecureRandom RANDOM = new SecureRandom();

	private final HttpServer server;
	private final String base;
	private final Set<String> personalTokens = ConcurrentHashMap.newKeySet();
	private final Set<String> oauthTokens = ConcurrentHashMap.newKeySet();
	private final Map<String, String[]> codes = new ConcurrentHashMap<>(); // code -> challenge, redirect URI
	private final Map<String, Path> projects = new LinkedHashMap<>();

	private GitLabServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			}
			catch (Exception e) {
				send(exchange, 500, "{\"message\":" + quote(String.valueOf(e)) + "}");
			}
		});
		server.start();
	}

	public static GitLabServer start(int port) throws IOException {
		return new GitLabServer(port);
	}

	public String getAddress() {
		return base;
	}

	/** Makes a new personal access token of alice. */
	public String createPersonalToken() {
		final String token = "glpat-" + random();
		personalTokens.add(token);
		return token;
	}

	/** Serves the bare repository as the project with the given path, e.g. "group/project". */
	public synchronized void addProject(String path, Path repository) throws IOException, InterruptedException {
		projects.put(path, repository);
		updateServerInfo(repository);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException, InterruptedException {
		final String path = exchange.getRequestURI().getRawPath();
		final Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		if (path.equals("/oauth/authorize")) {
			authorize(exchange, query);
		}
		else if (path.equals("/oauth/token") && exchange.getRequestMethod().equals("POST")) {
			issueToken(exchange, form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		else if (path.startsWith("/api/v4/")) {
			if (!signedIn(exchange)) {
				send(exchange, 401, "{\"message\":\"401 Unauthorized\"}");
			}
			else if (path.equals("/api/v4/user")) {
				// Always returns the same fixed user, whichever token signed in, unlike GitLab,
				// which returns the token's own user.
				send(exchange, 200, "{\"id\":1,\"username\":\"" + USER + "\",\"name\":\"Alice\",\"web_url\":\"" + base + "/" + USER + "\"}");
			}
			else if (path.startsWith("/api/v4/projects/")) {
				sendProject(exchange, URLDecoder.decode(path.substring("/api/v4/projects/".length()), StandardCharsets.UTF_8));
			}
			else {
				send(exchange, 404, "{\"error\":\"404 Not Found\"}");
			}
		}
		else {
			serveGit(exchange, URLDecoder.decode(path, StandardCharsets.UTF_8));
		}
	}

	/**
	 * Redirects at once with a new code and no sign-in or consent page, unlike GitLab, which first
	 * asks a signed-in user to authorize the application. client_id must be present but is not
	 * checked against any registered application.
	 */
	private void authorize(HttpExchange exchange, Map<String, String> query) throws IOException {
		final String redirect = query.get("redirect_uri");
		if (redirect == null || !"code".equals(query.get("response_type")) || query.get("client_id") == null
				|| query.get("code_challenge") == null || !"S256".equals(query.get("code_challenge_method"))) {
			send(exchange, 400, "{\"error\":\"invalid_request\"}");
			return;
		}
		final String code = random();
		codes.put(code, new String[]{query.get("code_challenge"), redirect});
		exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
				+ "&state=" + URLEncoder.encode(query.getOrDefault("state", ""), StandardCharsets.UTF_8));
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	/**
	 * Only the authorization_code grant is accepted, and the refresh_token sent back is never
	 * stored, so refreshing fails, unlike GitLab, which accepts a refresh_token grant. Issued
	 * tokens also stay valid past expires_in, since nothing removes them.
	 */
	private void issueToken(HttpExchange exchange, Map<String, String> form) throws IOException {
		final String[] grant = form.get("code") == null ? null : codes.remove(form.get("code"));
		if (!"authorization_code".equals(form.get("grant_type")) || grant == null || !grant[1].equals(form.get("redirect_uri"))
				|| form.get("code_verifier") == null || !grant[0].equals(challenge(form.get("code_verifier")))) {
			send(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"The provided authorization grant is invalid.\"}");
			return;
		}
		final String token = random();
		oauthTokens.add(token);
		send(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":7200,\"refresh_token\":\""
				+ random() + "\",\"created_at\":" + System.currentTimeMillis() / 1000 + "}");
	}

	private boolean signedIn(HttpExchange exchange) {
		final String privateToken = exchange.getRequestHeaders().getFirst("PRIVATE-TOKEN");
		if (privateToken != null) {
			return personalTokens.contains(privateToken);
		}
		final String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization == null) {
			return false;
		}
		if (authorization.startsWith("Bearer ")) {
			final String token = authorization.substring(7);
			return oauthTokens.contains(token) || personalTokens.contains(token);
		}
		if (authorization.startsWith("Basic ")) {
			final String pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
			final String token = pair.substring(pair.indexOf(':') + 1);
			return oauthTokens.contains(token) || personalTokens.contains(token);
		}
		return false;
	}

	/**
	 * Project ids are 1-based positions in the order projects were added, not stored ids as on
	 * GitLab, and the reply holds only these few fields.
	 */
	private synchronized void sendProject(HttpExchange exchange, String idOrPath) throws IOException {
		int id = 0;
		for (String path : projects.keySet()) {
			id++;
			if (path.equals(idOrPath) || String.valueOf(id).equals(idOrPath)) {
				final int slash = path.lastIndexOf('/');
				send(exchange, 200, "{\"id\":" + id + ",\"path\":" + quote(path.substring(slash + 1))
						+ ",\"path_with_namespace\":" + quote(path)
						+ ",\"namespace\":{\"path\":" + quote(slash < 0 ? "" : path.substring(0, slash)) + "}"
						+ ",\"web_url\":" + quote(base + "/" + path)
						+ ",\"http_url_to_repo\":" + quote(base + "/" + path + ".git")
						+ ",\"ssh_url_to_repo\":" + quote("git@127.0.0.1:" + path + ".git")
						+ ",\"_links\":{\"self\":" + quote(base + "/api/v4/projects/" + id) + "}}");
				return;
			}
		}
		send(exchange, 404, "{\"message\":\"404 Project Not Found\"}");
	}

	/** Git's plain ("dumb") HTTP protocol: the files of the bare repository, for a signed-in user. */
	private void serveGit(HttpExchange exchange, String path) throws IOException, InterruptedException {
		final int git = path.indexOf(".git/");
		final Path repository;
		synchronized (this) {
			repository = git < 0 ? null : projects.get(path.substring(1, git));
		}
		if (repository == null) {
			send(exchange, 404, "{\"message\":\"404 Not Found\"}");
			return;
		}
		if (!signedIn(exchange)) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"GitLab\"");
			send(exchange, 401, "{\"message\":\"401 Unauthorized\"}");
			return;
		}
		final String file = path.substring(git + 5);
		if (file.equals("info/refs")) {
			updateServerInfo(repository);
		}
		final Path target = repository.resolve(file).normalize();
		if (!target.startsWith(repository) || !Files.isRegularFile(target)) {
			send(exchange, 404, "Not Found");
			return;
		}
		final byte[] content = Files.readAllBytes(target);
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, content.length);
		exchange.getResponseBody().write(content);
		exchange.close();
	}

	private static void updateServerInfo(Path repository) throws IOException, InterruptedException {
		final Process process = new ProcessBuilder("git", "update-server-info").directory(repository.toFile()).inheritIO().start();
		if (process.waitFor() != 0) {
			throw new IOException("git update-server-info failed in " + repository);
		}
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static Map<String, String> form(String text) {
		final Map<String, String> values = new HashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				final int equals = pair.indexOf('=');
				values.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
						equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static String challenge(String verifier) {
		try {
			final byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
		}
		catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String random() {
		final byte[] bytes = new byte[20];
		RANDOM.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes).replace('-', 'x').replace('_', 'y');
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 2 && args[0].equals("open")) {
			// the browser: fetch the page and follow its redirect back to the program
			final HttpResponse<String> response = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.ALWAYS).build()
					.send(HttpRequest.newBuilder(URI.create(args[1])).build(), HttpResponse.BodyHandlers.ofString());
			System.out.println(response.statusCode() + " " + response.uri());
			return;
		}
		final GitLabServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		for (int i = 1; i < args.length; i++) {
			final int equals = args[i].indexOf('=');
			server.addProject(args[i].substring(0, equals), Path.of(args[i].substring(equals + 1)).toAbsolutePath());
		}
		System.out.println(server.getAddress());
		System.out.println("personal access token of " + USER + ": " + server.createPersonalToken());
	}
}
