package norterex;

import org.eclipse.swt.widgets.Widget;

/**
 * Widget action that refreshes the panel state every time it runs.
 */
class WidgetActionOne extends WidgetTimer {
  final AgentPanel3 panel;

  WidgetActionOne(final AgentPanel3 panel, final int style, final boolean flag, final Widget widget) {
    super(style, flag, widget);
    this.panel = panel;
  }

  @Override
  protected void refresh() {
    this.panel.refreshState();
  }
}
