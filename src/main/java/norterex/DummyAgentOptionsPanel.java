package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class DummyAgentOptionsPanel implements AgentView
{
	@NotNull
	private final AgentConfig session;
	private CheckBoxField worktreeCheckbox;

	public DummyAgentOptionsPanel(@NotNull AgentConfig session)
	{
		this.session = session;
	}

	@Override
	public void createControl(@NotNull Composite parent)
	{
		Control label = Labels.createWrappingLabel(
				"The debug-only Dummy AI backend is enabled by `norterex.debug.dummyAiAgent=true`. " +
						"NorteRex auto-configures it to launch an internal helper process that emits a Codex-compatible " +
						"`hello, <number>!` response for end-to-end Agent workflow testing.",
				Clipboard.getDefault().getFont(),
				600,
				parent);

		worktreeCheckbox = new CheckBoxField("Run Dummy AI in a dedicated NorteRex worktree", parent);
		worktreeCheckbox.setSelected(session.isUseManagedWorktree());

		ColumnLayout sl = ColumnLayout.create(parent);
		sl.add(label);
		sl.addGap();
		sl.add(worktreeCheckbox.getControl());
	}

	@Override
	public void setModel(@NotNull Section section)
	{
		if (worktreeCheckbox != null)
			worktreeCheckbox.register(section);
	}

	@Override
	public void refresh()
	{
		session.markChanged();
		if (worktreeCheckbox != null)
			session.setUseManagedWorktree(worktreeCheckbox.isSelected());
	}
}
