package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

final class GitLabTokenGenerator extends ButtonAction {
  private final TokenReceiver tokenReceiver;
  private final TokenService tokenService;
  private final Executor executor;
  private final Settings config;
  private final ParentWindow monitor;

  public GitLabTokenGenerator(
      @NotNull TokenReceiver tokenReceiver,
      @NotNull SyncContext context,
      @NotNull Executor executor,
      @NotNull Settings config,
      @NotNull ParentWindow monitor
  ) {
    this.tokenReceiver = tokenReceiver;
    this.executor = executor;
    this.config = config;
    this.monitor = monitor;
    tokenService = new TokenServiceImpl(context, monitor);

    super("Generate Token");
  }

  @Override
  protected void execute() {
    final Credentials defaultScope = Credentials.create(Scope.DEFAULT);

    new TokenGenerateOperation(
        length -> TokenOperation.generate(length),
        (token, length) -> TokenOperation.run(
            token,
            length,
            defaultScope,
            config,
            tokenService,
            monitor
        ).value,
        token -> tokenReceiver.setToken(token),
        executor,
        "GitLab",
        monitor
    ).start(Mode.DEFAULT);
  }
}
