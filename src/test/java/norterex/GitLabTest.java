/*
 * Runs the GitLab hosting providers against a local GitLabServer whose address is published
 * through the gitlab.url property before the providers are registered. Each page test builds the
 * account settings page in a fresh shell, types into its fields and saves. It then waits for the
 * account's runner, whose result is the signed-in user's path. Other tests check URL matching,
 * token syntax, a token generated through a browser command that runs the test server's own main
 * class, and fetching a project the server hosts.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gitlab.GitLabServer;

class GitLabTest {

	@TempDir
	Path folder;

	private final Display display = Display.getDefault();
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private GitLabServer server;
	private Settings settings;
	private HostingProviders hosting;
	private Shell shell;
	private SettingsParent page;

	@BeforeEach
	void setUp() throws Exception {
		// Port 0 lets the server choose a free port; getAddress reports the address actually in
		// use.
		server = GitLabServer.start(0);
		// The property is set before the providers are registered and cleared in tearDown, so it
		// does not reach other test classes.
		System.setProperty("gitlab.url", server.getAddress());
		settings = new Settings(folder.resolve("home/.norterex"));
		hosting = HostingProviders.register(display, settings);
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		// The page gets a supplier of the shared cached pool, so its background work runs on pool
		// threads, which shutdownNow stops in tearDown.
		page = new SettingsParent(shell, hosting, () -> executor, new ParentWindow(shell));
		shell.open();
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
		server.stop();
		executor.shutdownNow();
		System.clearProperty("gitlab.url");
		// Only one test sets this property; clearing one that was never set has no effect.
		System.clearProperty("gitlab.oauth.browser");
	}

	@Test
	void providersMatchTheirUrls() throws Exception {
		// Providers are read by position: index 0 is gitlab.com and index 1 the self-hosted one,
		// as the names checked below confirm.
		final HostingProvider dotCom = hosting.getProviders().get(0);
		final HostingProvider selfHosted = hosting.getProviders().get(1);
		assertEquals("GitLab", dotCom.getName(false));
		assertEquals("GitLab (Self Hosted)", selfHosted.getName(false));
		// Matching must accept https, scp-style and ssh URLs, ignore the case of the host and
		// include subdomains such as eu.gitlab.com, while the self-hosted provider claims none of
		// them.
		for (String url : List.of("https://gitlab.com/group/project.git", "git@GitLab.COM:group/project.git", "ssh://git@eu.gitlab.com:22/g/p")) {
			assertTrue(dotCom.matchesUrl(RepositoryUrl.parse(url)), url);
			assertFalse(selfHosted.matchesUrl(RepositoryUrl.parse(url)), url);
		}
		// A host that merely ends in or begins with gitlab.com, or a local path that contains it,
		// must not match.
		for (String url : List.of("https://notgitlab.com/g/p.git", "https://gitlab.com.example.org/g/p", "/local/gitlab.com/p")) {
			assertFalse(dotCom.matchesUrl(RepositoryUrl.parse(url)), url);
		}

		// a self-hosted remote is found through the account on its server
		final File repository = TestRepositories.init(folder.resolve("repo"));
		TestRepositories.git(repository, "remote", "add", "origin", "https://gitlab.com/group/project.git");
		TestRepositories.git(repository, "remote", "add", "company", server.getAddress() + "/group/project.git");
		// Before any account exists, only the gitlab.com remote is recognised; the remote that
		// points at the test server has no provider.
		assertEquals(List.of("origin"), List.copyOf(hosting.match(repository).keySet()));
		final Account account = selfHosted.createAccount("work", UUID.randomUUID(), new AccountData());
		account.setServer(server.getAddress());
		hosting.getAccounts().add(account);
		// Once an account names the test server, the self-hosted provider claims that remote;
		// match maps remote names to entries whose value is the provider.
		assertEquals(selfHosted, hosting.match(repository).get("company").getValue());
	}

	@Test
	void tokensAllowOnlyLettersDigitsDotsDashesAndUnderscores() {
		// The empty token is accepted, and so are ASCII letters, digits, dot, dash and underscore.
		assertTrue(AbstractGitLabProvider.isValidToken(""));
		assertTrue(AbstractGitLabProvider.isValidToken("glpat-AZaz09._"));
		// Besides space, slash, a non-ASCII letter and punctuation, the samples include the
		// characters just outside the ASCII letter ranges: '@' and '[' next to the upper case
		// letters, '`' and '{' next to the lower case ones.
		for (String token : List.of("glpat token", "to/ken", "tök", "token!", "@", "[", "`", "{")) {
			assertFalse(AbstractGitLabProvider.isValidToken(token), token);
		}
	}

	@Test
	void accountIsSavedFromThePageReadBackAndItsTokenChecked() throws Exception {
		// Adding a provider creates an account and shows its panel; below, that account is read
		// back as the first one in the list.
		page.add(hosting.getProviders().get(0));
		final Text token = field("Token:");
		token.setText("bad token!");
		// setText fires the field's modify handling at once, so the message line changes without
		// pumping events.
		assertEquals("The entered token contains invalid characters. Do you want to have entered the correct token?", messageLine().getText());
		final String personalToken = server.createPersonalToken();
		token.setText(personalToken);
		assertEquals("", messageLine().getText());
		final Button ssh = button("Use SSH instead of HTTPS to access repositories");
		ssh.setSelection(true);
		final Account account = hosting.getAccounts().getAccounts().getFirst();
		// A repository URL is set on the live account so the check below can show that saving does
		// not store it.
		account.setRepositoryUrl(RepositoryUrl.parse("https://gitlab.com/old"));
		page.save();

		// A new AccountStore over the same Settings reads the saved accounts back, independent of
		// the in-memory list.
		final Account stored = new AccountStore(settings).getAccounts().getFirst();
		assertEquals("GitLab 1", stored.toString());
		assertEquals("gitlab.com", AccountKey.host(stored));
		assertEquals(personalToken, stored.getToken());
		assertNull(stored.getOAuthToken());
		assertTrue(stored.isSsh());
		assertNull(stored.getData().repositoryUrl);

		// The check that saving started resolves to the user's path, and a freshly loaded store
		// holds it too, so the result is saved as well.
		assertEquals("alice", waitForCheck(account));
		assertEquals("alice", new AccountStore(settings).getAccounts().getFirst().getPath());
		// The account list is the page's first child; its entry is the account label followed by
		// the status text.
		assertTrue(page.getControl().getChildren()[0] instanceof org.eclipse.swt.widgets.List list
				&& list.getItem(0).equals("GitLab 1: Signed in as alice (" + server.getAddress() + "/alice)."));
		assertEquals(account.getStatus(), messageLine().getText());
	}

	@Test
	void generateTokenFillsTheFieldWithAnOAuthTokenThatTheServerTakes() throws Exception {
		// The browser command starts a second JVM on the test classes and runs GitLabServer with
		// "open", so generating a token never launches a real browser.
		final String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		final String classes = Path.of(GitLabServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		System.setProperty("gitlab.oauth.browser", java + " -cp " + classes + " gitlab.GitLabServer open");
		page.add(hosting.getProviders().get(0));
		button("Generate Token").notifyListeners(SWT.Selection, null);
		final Text token = field("Token:");
		// The field is filled asynchronously, once the OAuth exchange with the test server
		// completes.
		TestDisplay.waitFor(() -> !token.getText().isEmpty());
		final String generated = token.getText();
		page.save();

		final Account account = hosting.getAccounts().getAccounts().getFirst();
		assertEquals("alice", waitForCheck(account));
		// A generated token is stored as the OAuth token and leaves the personal token null.
		assertNull(account.getToken());
		assertEquals(generated, account.getOAuthToken());
	}

	@Test
	void refusedTokenIsShown() {
		// The self-hosted provider needs a server address, so its panel has a Server field that
		// the gitlab.com panel lacks.
		page.add(hosting.getProviders().get(1));
		field("Server:").setText(server.getAddress());
		field("Token:").setText("glpat-unknown");
		page.save();
		final Account account = hosting.getAccounts().getAccounts().getFirst();
		// The first wait covers the check; the second waits for the list entry to drop its
		// "Checking the token..." status, since the list may update only after the runner is done.
		TestDisplay.waitFor(() -> account.getRunner() != null && account.getRunner().isDone());
		final org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) page.getControl().getChildren()[0];
		TestDisplay.waitFor(() -> !list.getItem(0).endsWith("Checking the token..."));
		assertTrue(account.getRunner().isCompletedExceptionally());
		// A 401 reply fails the runner and becomes the status text, and no path is recorded.
		assertEquals("Error: GitLab refused the token (401 Unauthorized).", account.getStatus());
		assertNull(account.getPath());
		assertEquals("GitLab (Self Hosted) 1: " + account.getStatus(), list.getItem(0));
	}

	@Test
	void repositoryQueryFindsTheProjectAndTheHandlerFetchesIt() throws Exception {
		final File upstream = TestRepositories.init(folder.resolve("upstream"));
		TestRepositories.git(upstream, "commit", "-q", "--allow-empty", "-m", "first");
		final File bare = folder.resolve("project.git").toFile();
		TestRepositories.git(folder.toFile(), "clone", "-q", "--bare", upstream.getPath(), bare.getPath());
		// The bare clone, holding the upstream's single commit, is served by the test server as
		// group/project.
		server.addProject("group/project", bare.toPath());

		final AbstractGitLabProvider selfHosted = (AbstractGitLabProvider) hosting.getProviders().get(1);
		final Account account = selfHosted.createAccount("work", UUID.randomUUID(), new AccountData());
		account.setServer(server.getAddress());
		account.setToken(server.createPersonalToken());
		hosting.getAccounts().add(account);
		// The account check is started directly here, without the page; waitForCheck waits for it.
		selfHosted.runBackgroundTask(account, () -> executor, executor, new ParentWindow(shell));
		assertEquals("alice", waitForCheck(account));

		final String url = server.getAddress() + "/group/project.git";
		final RepositoryLocation location = new RepositoryLocation(hosting.getAccounts(), RepositoryUrl.parse(url));
		final RepoRefImpl ref = assertInstanceOf(RepoRefImpl.class, selfHosted.createRepositoryRef(UUID.randomUUID(), location));
		// A one-element array lets the callback lambda record the account it is given.
		final Account[] signedIn = new Account[1];
		final FetchOutcome outcome = selfHosted.createOperation(ref, location, (r, a) -> signedIn[0] = a, remote -> { }, executor)
				.run(new ParentWindow(shell));
		// The operation must report the project URL with a true flag and pass the configured
		// account to the sign-in callback.
		assertEquals(new FetchOutcome(url, true), outcome);
		assertEquals(account, signedIn[0]);

		final File repository = TestRepositories.init(folder.resolve("repo"));
		TestRepositories.git(repository, "remote", "add", "origin", url);
		// The handler fetches through the account, after which origin/master must name the same
		// commit as the upstream HEAD.
		selfHosted.createHandler(executor, new ParentWindow(shell)).fetch(repository, "origin", url);
		assertEquals(TestRepositories.git(upstream, "rev-parse", "HEAD"), TestRepositories.git(repository, "rev-parse", "origin/master"));
	}

	private String waitForCheck(Account account) {
		// Waits until a runner exists and is done, then pumps pending events so that work queued
		// on its completion runs before join reads the result.
		TestDisplay.waitFor(() -> account.getRunner() != null && account.getRunner().isDone());
		TestDisplay.pump(100);
		return account.getRunner().join();
	}

	private Text field(String label) {
		final Control[] controls = panelArea().getChildren();
		// A Text field is expected right after its Label, so the loop stops one control before the
		// end to keep i + 1 in range.
		for (int i = 0; i < controls.length - 1; i++) {
			if (controls[i] instanceof Label l && l.getText().equals(label)) {
				return (Text) controls[i + 1];
			}
		}
		throw new AssertionError("no field " + label);
	}

	private Button button(String text) {
		for (Control control : panelArea().getChildren()) {
			if (control instanceof Button b && b.getText().equals(text)) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private Label messageLine() {
		// The message line is the second child of the panel area, and the panel area is the page
		// control's second child, after the account list.
		return (Label) panelArea().getChildren()[1];
	}

	private Composite panelArea() {
		return (Composite) page.getControl().getChildren()[1];
	}
}
