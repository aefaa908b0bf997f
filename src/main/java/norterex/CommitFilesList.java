/*
 * Keeps a header label, a read-only chooser that is shown only for two or more choices, and a
 * single-selection table in one grid column. showFiles stores the sources and the provider
 * choices, rebuilds the chooser items only when their labels change, and then calls showChoice.
 * showChoice fills the table from the chosen provider's rows and fires a Selection event. The
 * table's Selection listener maps the selected index back to those rows and tells every
 * CommitFileListener, so rows, files and table items must stay in the same order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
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
 * are and, for two commits, a chooser of the diff sources; choosing a file tells the listeners.
 */
final class CommitFilesList implements CommitFilesHost, CommitFilesView {
	@NotNull private final Composite root;
	@NotNull private final Label header;
	@NotNull final Combo chooser;
	@NotNull final Table table;
	private final List<CommitFileListener> listeners = new ArrayList<>();
	private List<ValuePair<DiffSourceProvider, List<ValuePair<DiffSource, ChangedFile>>>> choices = List.of();
	/**
	 * The (diff source, file) pairs of the chosen provider, in table order; the table's selection
	 * index points into this list.
	 */
	private List<ValuePair<DiffSource, ChangedFile>> rows = List.of();
	/**
	 * The files of rows, in the same order; showChoice reads the previous list to find the file to
	 * keep selected.
	 */
	private List<ChangedFile> files = List.of();
	@Nullable private AgentPrompt prompt;
	@Nullable private CommitFileSource source1;
	@Nullable private CommitFileSource source2;

	CommitFilesList(@NotNull Composite parent) {
		root = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = layout.marginHeight = 0;
		root.setLayout(layout);
		header = new Label(root, SWT.NONE);
		header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		chooser = new Combo(root, SWT.READ_ONLY);
		chooser.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// Hidden and excluded from the layout until showFiles has two or more choices, so it takes
		// no space.
		chooser.setVisible(false);
		((GridData) chooser.getLayoutData()).exclude = true;
		// Picking another choice refills the table without keeping the selected file.
		chooser.addListener(SWT.Selection, e -> showChoice(false));
		table = new Table(root, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setHeaderVisible(true);
		new TableColumn(table, SWT.NONE).setText("Status");
		new TableColumn(table, SWT.NONE).setText("Path");
		table.getColumn(0).setWidth(60);
		table.getColumn(1).setWidth(600);
		table.addListener(SWT.Selection, e -> {
			final int index = table.getSelectionIndex();
			// An index outside rows, such as -1 when nothing is selected, yields null for both
			// listener arguments.
			final ValuePair<DiffSource, ChangedFile> row = index >= 0 && index < rows.size() ? rows.get(index) : null;
			// Iterates over a copy so a listener may add listeners while it is being told.
			for (CommitFileListener listener : new ArrayList<>(listeners)) {
				listener.fileSelected(row != null ? row.first : null, row != null ? row.second : null);
			}
		});
	}

	/** @return the path of the file selected in the list, or null */
	@Nullable
	String getSelectedPath() {
		final int index = table.getSelectionIndex();
		return index >= 0 && index < rows.size() ? rows.get(index).second.path() : null;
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
		// A null source1 never counts as shown; the prompt is compared by identity, the sources
		// with equals.
		return source1 != null && this.prompt == prompt && Objects.equals(this.source1, source1) && Objects.equals(this.source2, source2);
	}

	@Override
	public void setBusy(boolean busy) {
		if (!root.isDisposed()) {
			root.setCursor(busy ? root.getDisplay().getSystemCursor(SWT.CURSOR_APPSTARTING) : null);
			if (busy) {
				// Stays until showChoice calls setFileCount, which rewrites the header.
				header.setText("Loading...");
			}
		}
	}

	@Override
	public void showFiles(@Nullable AgentPrompt prompt, @Nullable CommitFileSource source1, @Nullable CommitFileSource source2,
		@NotNull List<ValuePair<DiffSourceProvider, List<ValuePair<DiffSource, ChangedFile>>>> choices, boolean keep) {
		this.prompt = prompt;
		this.source1 = source1;
		this.source2 = source2;
		this.choices = choices;
		// Labels exist only for two or more choices; with one or none the array is empty and the
		// chooser stays hidden.
		final String[] labels = choices.size() > 1 ? choices.stream().map(choice -> ((DiffDescribable) choice.first).describe()).toArray(String[]::new) : new String[0];
		// Items are reset and the first one selected only when the labels differ, so the user's
		// pick survives a reload with the same choices.
		if (!Arrays.equals(labels, chooser.getItems())) {
			chooser.setItems(labels);
			chooser.select(0);
		}
		chooser.setVisible(labels.length > 1);
		((GridData) chooser.getLayoutData()).exclude = labels.length < 2;
		root.layout(true);
		showChoice(keep);
	}

	/** Shows the files of the chosen diff sources; the file of a separately shown commit names it. */
	private void showChoice(boolean keep) {
		// Taken from the previous files list before rows and files are replaced; a file in the new
		// rows that is equal to it gets selected again.
		final ChangedFile selected = keep && table.getSelectionIndex() >= 0 && table.getSelectionIndex() < files.size() ? files.get(table.getSelectionIndex()) : null;
		// An empty chooser gives index -1, so Math.max falls back to the first choice; with no
		// choices the table is emptied.
		final ValuePair<DiffSourceProvider, List<ValuePair<DiffSource, ChangedFile>>> choice = choices.isEmpty() ? null : choices.get(Math.max(0, chooser.getSelectionIndex()));
		rows = choice != null ? choice.second : List.of();
		// A provider with several diff sources lists each file once per source, so each row names
		// its commit.
		final boolean separately = choice != null && choice.first.getDiffSources().size() > 1;
		files = rows.stream().map(row -> row.second).toList();
		table.removeAll();
		for (ValuePair<DiffSource, ChangedFile> row : rows) {
			final ChangedFile file = row.second;
			final String id = row.first.getCommit().getId();
			final TableItem item = new TableItem(table, SWT.NONE);
			// Example: a rename of a.txt to b.txt, shown separately for commit abcdef012, reads
			// "a.txt -> b.txt (abcdef0)"; a null id reads "working tree".
			item.setText(new String[] {file.status(), (file.oldPath() != null ? file.oldPath() + " -> " + file.path() : file.path())
				+ (separately ? " (" + (id != null ? id.substring(0, 7) : "working tree") + ")" : "")});
			if (file.equals(selected)) {
				table.setSelection(item);
			}
		}
		setFileCount(files.size());
		// the listeners follow the kept file, or learn that none is chosen
		table.notifyListeners(SWT.Selection, null);
	}

	@Override
	public void setFileCount(int count) {
		// Example: with labels abc1234 and def5678 and a count of 3 this gives "3 files changed in
		// abc1234..def5678"; with no source1, a count of 3 gives "3 commits selected" and 0 to 2
		// gives an empty header.
		header.setText(source1 == null ? (count > 2 ? count + " commits selected" : "")
			: count + (count == 1 ? " file" : " files") + " changed in " + (source2 != null ? source1.getLabel() + ".." + source2.getLabel() : source1.getLabel()));
	}
}
