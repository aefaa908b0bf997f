package norterex;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a file chooser shows: title, file type and the folder it starts in.
 */
public final class FileChooserSpec {

	@Nullable
	private final FileTypeFilter filter;
	@Nullable
	private final Path folder;
	@NotNull
	private final String title;

	private FileChooserSpec(@Nullable FileTypeFilter filter, @Nullable Path folder, @NotNull String title) {
		this.filter = filter;
		this.folder = folder;
		this.title = title;
	}

	@NotNull
	public static FileChooserSpec create(@Nullable FileTypeFilter filter, @Nullable Path folder, @NotNull String title) {
		return new FileChooserSpec(filter, folder, title);
	}

	/**
	 * @param current the file chosen so far; its folder is where the chooser starts
	 * @return the chosen file, or {@code null} when cancelled
	 */
	@Nullable
	String choose(@NotNull Shell shell, @Nullable Path current) {
		final FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setText(title);
		if (filter != null) {
			dialog.setFilterNames(new String[]{filter.description()});
			dialog.setFilterExtensions(new String[]{filter.patterns()});
		}
		final Path start = current != null && current.getParent() != null ? current.getParent() : folder;
		if (start != null) {
			dialog.setFilterPath(start.toString());
		}
		return dialog.open();
	}
}
