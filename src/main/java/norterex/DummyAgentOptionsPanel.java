/*
 * Options view for the dummy backend: a fixed explanatory label and a checkbox that mirrors the
 * config's managed-worktree flag. createControl must run before the checkbox exists, so setModel
 * and refresh do nothing with it until then.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class DummyAgentOptionsPanel implements AgentView
{
	@NotNull
	private final AgentConfig config;
	private CheckboxField worktreeCheckbox;

	public DummyAgentOptionsPanel(@NotNull AgentConfig config)
	{
		this.config = config;
	}

	@Override
	public void createControl(@NotNull Composite parent)
	{
		Control label = LabelFactory.createLabel(
				"The debug-only Dummy AI backend is enabled by `norterex.debug.dummyAiAgent=true`. " +
						"NorteRex auto-configures it to launch an internal helper process that emits a Codex-compatible " +
						"`hello, <number>!` response for end-to-end Agent workflow testing.",
				UiServices.getTheme().getForeground(),
				600,
				parent, LabelStyle.DEFAULT_STYLE);

		worktreeCheckbox = new CheckboxField("Run Dummy AI in a dedicated NorteRex worktree", parent);
		// Starts from the stored flag, so reopening the view shows the current setting.
		worktreeCheckbox.setChecked(config.isUseManagedWorktree());

		FieldStack stack = FieldStack.create(parent);
		stack.add(label);
		stack.addGap();
		stack.add(worktreeCheckbox);
		stack.build();
	}

	@Override
	public void setModel(@NotNull Section section)
	{
		// The guard lets setModel run before createControl without failing.
		if (worktreeCheckbox != null)
			worktreeCheckbox.bindTo(section);
	}

	@Override
	public void refresh()
	{
		config.save();
		// Copies the checkbox state back into the config.
		if (worktreeCheckbox != null)
			config.setUseManagedWorktree(worktreeCheckbox.isChecked());
	}
}
