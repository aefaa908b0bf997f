/*
 * Timer that calls the panel's refreshState on each tick; interval, repeat and widget are passed
 * straight to WidgetTimer.
 */
package norterex;

import org.eclipse.swt.widgets.Widget;

class SessionListRefresher extends WidgetTimer {
  final SessionList panel;

  SessionListRefresher(final SessionList panel, final int interval, final boolean repeat, final Widget widget) {
    super(interval, repeat, widget);
    this.panel = panel;
  }

  @Override
  protected void refresh() {
    this.panel.refreshState();
  }
}
