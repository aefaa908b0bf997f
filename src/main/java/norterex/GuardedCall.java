package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class GuardedCall implements ProgressCallable {
    final DiffOptions owner;
    final PreparedFiles preparedFiles;
    final DiffUserDataManager diffUserDataManager;

    GuardedCall(DiffOptions owner, PreparedFiles preparedFiles, DiffUserDataManager diffUserDataManager) {
        this.owner = owner;
        this.preparedFiles = preparedFiles;
        this.diffUserDataManager = diffUserDataManager;
    }

    @Override
    public Object call(@NotNull ProgressMonitor progress) throws IOException {
        try {
            return DiffOptions.computeDiff( owner, preparedFiles.files, ProgressAdapter.adapt( progress ) );
        } catch ( DiffException diffException ) {
            diffUserDataManager.handleException( diffException );
            throw new IOException( diffException );
        }
    }
}
