/*
 * Completes a browser sign-in. authorize starts a one-use HTTP server on a loopback port, builds
 * the sign-in page from that server's callback URI, opens the page and blocks until the browser
 * calls back. The callback's request URI, resolved against the redirect, is the result, and the
 * server is stopped however the wait ends.
 */
package norterex;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

import com.sun.net.httpserver.HttpServer;
import org.eclipse.swt.program.Program;
import org.jetbrains.annotations.NotNull;

/**
 * Signs in through the desktop's browser (or the command of {@link GitLabBrowserProp}) and takes
 * the server's answer on a port of 127.0.0.1.
 */
final class TokenServiceImpl implements TokenService {
  private final SyncContext context;
  private final ParentWindow parentWindow;

  TokenServiceImpl(@NotNull SyncContext context, @NotNull ParentWindow parentWindow) {
    this.context = context;
    this.parentWindow = parentWindow;
  }

  @NotNull
  @Override
  public URI authorize(@NotNull Function<URI, URI> page) throws IOException {
    final CompletableFuture<URI> answer = new CompletableFuture<>();
    // Port 0 lets the system pick a free port, which the redirect URI then names.
    final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    final URI redirect = URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/callback");
    server.createContext("/callback", exchange -> {
      final byte[] body = "NorteRex has got GitLab's answer. You can close this page.".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
      // The request URI holds the path and the query, so the result is the full redirect URI
      // carrying the code and state parameters.
      answer.complete(redirect.resolve(exchange.getRequestURI()));
    });
    server.start();
    try {
      open(page.apply(redirect));
      // There is no timeout: the wait lasts until the callback arrives or the thread is
      // interrupted.
      return answer.get();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new InterruptedIOException("The sign-in was given up.");
    } catch (ExecutionException e) {
      throw new IOException(e.getCause());
    } finally {
      server.stop(0);
    }
  }

  private void open(@NotNull URI page) throws IOException {
    final String command = new GitLabBrowserProp().getValue().trim();
    if (command.isEmpty()) {
      // An empty command means the desktop default, launched through the context; if launching
      // fails, the dialog shows the page address so the user can open it by hand.
      context.asyncExec(() -> {
        if (!Program.launch(page.toString())) {
          MessageDialogs.showError("sgGitLabNoBrowser", "GitLab", "No web browser could be opened.",
              "Open this page to sign in: " + page, false, parentWindow);
        }
      });
      return;
    }
    // The command is split on whitespace and the page URL is added as the last argument, so a
    // two-word command gives three arguments.
    final List<String> arguments = new ArrayList<>(List.of(command.split("\\s+")));
    arguments.add(page.toString());
    new ProcessBuilder(arguments).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
  }
}
