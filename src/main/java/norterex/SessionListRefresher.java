package norterex;

import org.eclipse.swt.widgets.Widget;

/**
 * Widget action that refreshes the panel state every time it runs.
 */
class SessionListRefresher extends WidgetTimer {
  final SessionList panel;

  SessionListRefresher(final SessionList panel, final int style, final boolean flag, final Widget widget) {
    super(style, flag, widget);
    this.panel = panel;
  }

  @Override
  protected void refresh() {
    this.panel.refreshState();
  }
}
