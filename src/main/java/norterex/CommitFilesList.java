package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The files changed by the selected commits, below the graph, with a line that tells what they
 * are; choosing a file tells the listeners.
 */
final class CommitFilesList implements CommitFilesHost, CommitFilesView {
	@NotNull private final Repository repository;
	@NotNull private final Composite root;
	@NotNull private final Label header;
	@NotNull private final Table table;
	private final List<CommitFileListener> listeners = new ArrayList<>();
	private List<ChangedFile> files = List.of();
	@Nullable private AgentPrompt prompt;
	@Nullable private CommitFileSource source1;
	@Nullable private CommitFileSource source2;

	CommitFilesList(@NotNull Composite parent, @NotNull Repository repository) {
		this.repository = repository;
		root = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = layout.marginHeight = 0;
		root.setLayout(layout);
		header = new Label(root, SWT.NONE);
		header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		table = new Table(root, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setHeaderVisible(true);
		new TableColumn(table, SWT.NONE).setText("Status");
		new TableColumn(table, SWT.NONE).setText("Path");
		table.getColumn(0).setWidth(60);
		table.getColumn(1).setWidth(600);
		table.addListener(SWT.Selection, e -> {
			final int index = table.getSelectionIndex();
			if (index >= 0 && index < files.size() && source1 != null) {
				final List<String> ids = source2 != null ? List.of(source1.getCommit().getId(), source2.getCommit().getId()) : List.of(source1.getCommit().getId());
				for (CommitFileListener listener : new ArrayList<>(listeners)) {
					listener.fileSelected(repository, ids, files.get(index));
				}
			}
		});
	}

	void addFileListener(@NotNull CommitFileListener listener) {
		listeners.add(listener);
	}

	@NotNull
	List<ChangedFile> getFiles() {
		return files;
	}

	@NotNull
	String getHeader() {
		return header.getText();
	}

	@NotNull
	@Override
	public Control getControl() {
		return root;
	}

	@Override
	public boolean isShown(@Nullable AgentPrompt prompt, @Nullable CommitFileSource source1, @Nullable CommitFileSource source2) {
		return source1 != null && this.prompt == prompt && Objects.equals(this.source1, source1) && Objects.equals(this.source2, source2);
	}

	@Override
	public void setBusy(boolean busy) {
		if (!root.isDisposed()) {
			root.setCursor(busy ? root.getDisplay().getSystemCursor(SWT.CURSOR_APPSTARTING) : null);
			if (busy) {
				header.setText("Loading...");
			}
		}
	}

	@Override
	public void showFiles(@Nullable AgentPrompt prompt, @Nullable CommitFileSource source1, @Nullable CommitFileSource source2, @NotNull List<ChangedFile> files, boolean keep) {
		final ChangedFile selected = keep && table.getSelectionIndex() >= 0 && table.getSelectionIndex() < this.files.size() ? this.files.get(table.getSelectionIndex()) : null;
		this.prompt = prompt;
		this.source1 = source1;
		this.source2 = source2;
		this.files = List.copyOf(files);
		table.removeAll();
		for (ChangedFile file : files) {
			final TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] {file.status(), file.oldPath() != null ? file.oldPath() + " -> " + file.path() : file.path()});
			if (file.equals(selected)) {
				table.setSelection(item);
			}
		}
	}

	@Override
	public void setFileCount(int count) {
		header.setText(source1 == null ? (count > 2 ? count + " commits selected" : "")
			: count + (count == 1 ? " file" : " files") + " changed in " + (source2 != null ? source1.getLabel() + ".." + source2.getLabel() : source1.getLabel()));
	}
}
