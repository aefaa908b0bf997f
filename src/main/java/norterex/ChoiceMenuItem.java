/*
 * Radio-style toggle menu entry that starts selected when its value equals the current one, with
 * null matching null, and passes its value to the callback when executed.
 */
package norterex;

import java.util.Objects;
import java.util.function.Consumer;

class ChoiceMenuItem extends ButtonAction
{
  final Object value;
  final Object current;
  final Consumer onSelect;

  ChoiceMenuItem(String name, Object value, Object current, Consumer onSelect)
  {
    super(name);
    this.value = value;
    this.current = current;
    this.onSelect = onSelect;
    setToggle(true);
    setRadio(true);
    setSelected(Objects.equals(value, current));
  }

  @Override
  protected void execute()
  {
    onSelect.accept(value);
  }
}
