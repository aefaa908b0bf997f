/*
 * Settings page for a self-hosted GitLab account. The page goes through several steps in order:
 * createControls builds the server, token and SSH fields; buildLayout and layoutControls place
 * them and bind them to a section; loadSettings fills them from an account. validate checks the
 * server address and the token, then writes the values back through saveSettings. The token field
 * is also registered for per-edit checking through checkEditor.
 */
package norterex;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The page of a self-hosted GitLab account: the server's address, a personal access token and the
 * choice of SSH.
 */
final class GitLabSelfHostedSettingsPage extends SettingsPanel implements EditorChecker {
  private TextField serverField;
  private TextField tokenField;
  private CheckboxField sshCheckbox;

  GitLabSelfHostedSettingsPage(@Nullable SettingsParent parent, @NotNull ServiceFactory serviceFactory, @NotNull ParentWindow parentWindow) {
    super(parent);
  }

  @Override
  public void checkEditor(@NotNull Editor editor) throws InvalidTokenException {
    // Only the token field is checked here; every other editor passes.
    if (editor == tokenField && !AbstractGitLabProvider.isValidToken(tokenField.getText())) {
      throw new InvalidTokenException("The entered token contains invalid characters.");
    }
  }

  @Override
  protected void createControls(@NotNull Composite composite) {
    // The fields are created only here, so the layout, binding and load steps must run after this
    // method.
    super.createControls(composite);
    serverField = TextField.create("Server", composite);
    serverField.setEditable();
    tokenField = TextField.create("Token", composite);
    tokenField.setEditable();
    sshCheckbox = new CheckboxField("Use SSH instead of HTTPS to access repositories", composite);
  }

  @Override
  protected void buildLayout(@NotNull LayoutBuilder builder, @NotNull Composite composite) {
    super.buildLayout(builder, composite);
    builder.add(serverField);
    builder.add(tokenField);
    builder.addSpace();
    // The hint's width is 400 pixels at 96 DPI, multiplied by the screen's scale factor.
    builder.add(Labels.create("The server's address, like https://gitlab.example.com, and a 'personal access token' "
            + "which you can generate yourself in your GitLab account settings.",
        UiServices.getInstance().getHintColor(), 400 * FontMetrics.getScaleFactor(composite), composite), Align.FILL);
    builder.addControl(sshCheckbox);
  }

  @Override
  public void layoutControls(@NotNull Section section) {
    super.layoutControls(section);
    serverField.bindTo(section);
    tokenField.bindTo(section);
    sshCheckbox.bindTo(section);
  }

  @Override
  public void registerEditors(@NotNull EditorCheckerRegistry registry) {
    super.registerEditors(registry);
    registry.registerCheckingEditor(tokenField, this);
  }

  @Override
  protected void loadSettings(@NotNull Account account) {
    // The superclass loads its own values first, and then the three fields are filled from the
    // account.
    super.loadSettings(account);
    serverField.setInitialText(account.getServer());
    tokenField.setInitialText(account.getToken());
    sshCheckbox.setChecked(account.isSsh());
  }

  @Override
  public void validate(@NotNull Account account) throws SettingsException {
    final String server = serverField.getValue();
    URI uri;
    try {
      // An empty field and a text that cannot be parsed are both treated as a missing address.
      uri = server == null ? null : new URI(server);
    } catch (URISyntaxException e) {
      uri = null;
    }
    // The address needs a host and an http or https scheme. For example, gitlab.example.com
    // without a scheme parses with no host and is rejected, and an ftp address is rejected too.
    if (uri == null || uri.getHost() == null || !("https".equals(uri.getScheme()) || "http".equals(uri.getScheme()))) {
      throw new SettingsException(serverField, "sgGitLabSettingsInvalidServer", "Please enter the address of your GitLab server.",
          "For example https://gitlab.example.com");
    }
    try {
      checkEditor(tokenField);
    } catch (InvalidTokenException e) {
      throw new SettingsException(tokenField, "sgGitLabSettingsInvalidToken", e.getMessage(),
          "Use a Personal Access Token from your GitLab account.");
    }
    // Values are saved only after both checks pass, so a successful validate also writes them into
    // the account.
    saveSettings(account);
  }

  @Override
  public void saveSettings(@NotNull Account account) {
    super.saveSettings(account);
    account.setServer(serverField.getValue());
    account.setToken(tokenField.getValue());
    // The OAuth token and the repository URL are cleared on each save, so the account keeps only
    // what this page entered.
    account.setOAuthToken(null);
    account.setSsh(sshCheckbox.isChecked());
    account.setRepositoryUrl(null);
  }
}
