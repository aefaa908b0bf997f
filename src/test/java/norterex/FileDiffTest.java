/*
 * Exercises the line diff three ways: DiffModel.compute on two parsed documents for changed blocks
 * and inner spans, the same computation with move detection tuned by a system property, and
 * GuardedCall on a one-file commit to check the size limit. The helpers build Commit values from
 * git rev-list output so that PreparedFiles can read a real repository.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDiffTest {

	static final String MOVED = "alpha one two three four;\nbeta five six seven eight;\ngamma nine ten eleven twelve;\n";
	static final String MIDDLE = "m1\nm2\nm3\nm4\nm5\n";
	/**
	 * A progress monitor that ignores every report, for calls that require one.
	 */
	static final ProgressMonitor NO_PROGRESS = worked -> {
	};

	@TempDir
	Path folder;

	@AfterEach
	void clear() {
		// One test raises this system property; clearing it after each test keeps it from reaching
		// later tests in the same JVM.
		System.clearProperty("changes.moveDetection.minSubBlockTokenCountSurplus");
	}

	static Commit commit(File repository, String revision) throws Exception {
		// rev-list --parents -n1 prints the commit id followed by its parent ids on one line; the
		// first id is removed as the commit and the rest stay as parents, so "c p" gives
		// Commit("c", ["p"]) and a root commit gets an empty list.
		final List<String> ids = new ArrayList<>(Arrays.asList(TestRepositories.git(repository, "rev-list", "--parents", "-n1", revision).trim().split(" ")));
		return new Commit(ids.removeFirst(), ids);
	}

	static Commit commitAll(File repository, String message) throws Exception {
		TestRepositories.git(repository, "add", "-A");
		TestRepositories.git(repository, "commit", "-q", "-m", message);
		return commit(repository, "HEAD");
	}

	@Test
	void diffOfAChangedFileHasLinesAndAnInnerChange() throws Exception {
		final DiffModel model = DiffModel.compute(LineDocument.parse("a\nint x = 1;\nb\nold\n"), LineDocument.parse("a\nint x = 2;\nb\nnew\nadded\n"), NO_PROGRESS);
		assertEquals("[[1,2)->[1,2), [3,4)->[3,5)]", model.getBlocks().toString());
		final InnerSpan span = model.getLineSides(Side.RIGHT).getInnerSpans(1).getFirst();
		assertEquals(List.of(8, 8, 1, 8, 9), List.of(span.getStartOffset(), span.getEndOffset(), span.otherLine, span.otherStart, span.otherEnd));
		assertEquals(LineSide.left, model.getLineModel().getLineSide(1));
		assertEquals(LineSide.right, model.getLineModel().getLineSide(2));
		assertEquals(ChangeType.modified, model.getLineLayout(Side.RIGHT).getChange(4).type);
	}

	@Test
	void aBlockMovedOutOfAModifiedBlockIsFoundAboveTheThresholdsOnly() throws Exception {
		final LineDocument left = LineDocument.parse("head\n" + MOVED + MIDDLE + "foot\n");
		// "x;" takes the place of MOVED and MIDDLE now comes first, so the MOVED lines leave a
		// modified block instead of a plain deletion.
		final LineDocument right = LineDocument.parse("head\nx;\n" + MIDDLE + MOVED + "foot\n");
		final DiffModel model = DiffModel.compute(left, right, NO_PROGRESS);
		assertEquals("[[1,4)->[7,10)]", model.getMoves().toString());
		assertEquals(ChangeType.moved, model.getLineLayout(Side.LEFT).getChange(2).type);

		// Raising this threshold to 100 makes the same input yield no moves at all.
		System.setProperty("changes.moveDetection.minSubBlockTokenCountSurplus", "100");
		assertEquals(List.of(), DiffModel.compute(left, right, NO_PROGRESS).getMoves());
	}

	@Test
	void aDiffBeyondTheSizeLimitIsTooLarge() throws Exception {
		final File repository = TestRepositories.init(folder.resolve("repo"));
		Files.writeString(repository.toPath().resolve("a.txt"), "one\n");
		final Commit first = commitAll(repository, "first");
		// The files are prepared once with a limit of 5, and the same PreparedFiles are then
		// computed with limits 3 and 5, so only the options given to GuardedCall decide the
		// outcome.
		final PreparedFiles files = PreparedFiles.prepare(new DiffOptions(repository, 5), new SingleCommitSource(first, null), "a.txt");
		final List<String> errors = new ArrayList<>();
		// With limit 3 the call fails with an IOException that wraps DiffTooLargeException, and
		// the error callback of the user data manager receives the message exactly once.
		final IOException error = assertThrows(IOException.class, () -> new GuardedCall(new DiffOptions(repository, 3), files, new DiffUserDataManager(errors::add)).call(NO_PROGRESS));
		assertInstanceOf(DiffTooLargeException.class, error.getCause());
		assertEquals(List.of("The diff is too large."), errors);
		assertTrue(new GuardedCall(new DiffOptions(repository, 5), files, new DiffUserDataManager(errors::add)).call(NO_PROGRESS) instanceof DiffModel);
	}
}
