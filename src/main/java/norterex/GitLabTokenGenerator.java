/*
 * Button action labelled "Generate Token" that, on each execute, starts a TokenGenerateOperation
 * with default-scope credentials and hands the resulting token to the TokenReceiver. Its
 * TokenService is built once per instance from the context and window and reused by every run.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

final class GitLabTokenGenerator extends ButtonAction {
  private final TokenReceiver tokenReceiver;
  private final TokenService tokenService;
  private final Executor executor;
  private final Settings config;
  private final ParentWindow parentWindow;

  public GitLabTokenGenerator(
      @NotNull TokenReceiver tokenReceiver,
      @NotNull SyncContext context,
      @NotNull Executor executor,
      @NotNull Settings config,
      @NotNull ParentWindow parentWindow
  ) {
    this.tokenReceiver = tokenReceiver;
    this.executor = executor;
    this.config = config;
    this.parentWindow = parentWindow;
    tokenService = new TokenServiceImpl(context, parentWindow);

    super("Generate Token");
  }

  @Override
  protected void execute() {
    // Built anew per click and captured by the run lambda below.
    final Credentials defaultScope = Credentials.create(Scope.DEFAULT);

    // The second lambda passes the verifier and length to TokenOperation.run and keeps only its
    // value field; the third delivers the token to the receiver.
    new TokenGenerateOperation(
        length -> TokenOperation.generate(length),
        (verifier, length) -> TokenOperation.run(
            verifier,
            length,
            defaultScope,
            config,
            tokenService,
            parentWindow
        ).value,
        token -> tokenReceiver.setToken(token),
        executor,
        "GitLab",
        parentWindow
    ).start(Mode.DEFAULT);
  }
}
