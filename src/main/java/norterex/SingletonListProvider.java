/*
 * Provider whose item list always holds only the panel's current item, read anew on each call, and
 * which offers no footer; List.of throws on a null item.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SingletonListProvider implements Provider {
  final SessionList panel;

  SingletonListProvider(final SessionList panel) {
    this.panel = panel;
  }

  @Override
  public @Nullable MenuPopulator getFooter() {
    return null;
  }

  @Override
  public @NotNull List<SessionItem> getItems() {
    return List.of(this.panel.item);
  }
}
