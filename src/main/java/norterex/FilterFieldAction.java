/*
 * Button with a filter icon that asks its owning view to show its filter input field.
 */
package norterex;

class FilterFieldAction extends ButtonAction {
  final FilterableView owner;
  
  FilterFieldAction(FilterableView view) {
    this.owner = view;
    setImage(com.syntevo.norterex.Images.filterImage());
    setToolTip("Show filter input field.");
  }
  
  @Override
  protected void execute() {
    this.owner.showFilterField();
  }
}
