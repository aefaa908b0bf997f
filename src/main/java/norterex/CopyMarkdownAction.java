/*
 * Menu action that copies the given markdown to the clipboard together with its HTML rendering, so
 * pasting works in rich and plain targets.
 */
package norterex;

class CopyMarkdownAction extends ButtonAction
{
  final String markdown;

  CopyMarkdownAction(String name, String markdown)
  {
    super(name);
    this.markdown = markdown;
  }

  @Override
  protected void execute()
  {
    UiServices.copy(markdown, MarkdownRenderer.toHtml(markdown));
  }
}
