/*
 * Runs a diff computation as a progress task, adapting the monitor for DiffOptions.computeDiff. A
 * DiffException goes to the user-data manager first and is then rethrown wrapped in an
 * IOException, the only checked exception the call declares.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class GuardedCall implements ProgressCallable {
    final DiffOptions options;
    final PreparedFiles preparedFiles;
    final DiffUserDataManager diffUserDataManager;

    GuardedCall(DiffOptions options, PreparedFiles preparedFiles, DiffUserDataManager diffUserDataManager) {
        this.options = options;
        this.preparedFiles = preparedFiles;
        this.diffUserDataManager = diffUserDataManager;
    }

    @Override
    public DiffModel call(@NotNull ProgressMonitor progress) throws IOException {
        try {
            return DiffOptions.computeDiff( options, preparedFiles.files, ProgressAdapter.adapt( progress ) );
        } catch ( DiffException diffException ) {
            diffUserDataManager.handleException( diffException );
            throw new IOException( diffException );
        }
    }
}
