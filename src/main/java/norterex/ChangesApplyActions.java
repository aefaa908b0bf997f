/*
 * Builds the runnables behind the changes view's apply actions. Each one copies a block, a line,
 * an inner change or a text selection from one side of the diff into the editor of the other side.
 * Each runnable factory reads the current DiffModel from diffSource and returns null when the
 * action does not fit the spot: no model, no block at the line, no editor on the other side, or a
 * failed block condition. Otherwise the returned runnable usually places the caret on the source
 * line first. It then hands replaceLines to diffSource.execute, which writes through the
 * LineTarget and, on success, refreshes and reshows the model. The action objects made in
 * addActions call back into these factories with a line number and side flags.
 */
package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shared by all apply actions, which keep a reference to it and ask it for a runnable for a given
 * line.
 */
final class ChangesApplyActions {
  private static final ActionLog log = Resources.getLogger("sc.changesview.apply");
  /**
   * findInnerChange reads these panes through getTextWidget, while selectionRunnable reads their
   * text field directly.
   */
  final UnifiedDiffPane unifiedPane;
  final SideDiffPane leftPane;
  final SideDiffPane rightPane;
  /**
   * Supplies the current model, runs edits through execute, and refreshes and shows the model
   * after a write; the model it returns can change between building a runnable and running it,
   * which replaceLines checks for.
   */
  private final DiffModelHolder diffSource;

  public ChangesApplyActions(UnifiedDiffPane unifiedPane, SideDiffPane leftPane, SideDiffPane rightPane, DiffModelHolder diffSource) {
    this.unifiedPane = unifiedPane;
    this.leftPane = leftPane;
    this.rightPane = rightPane;
    this.diffSource = diffSource;
  }

  /**
   * Registers eight actions in this order. Only the three ...Left actions also receive
   * leftActions, as the third argument to the ApplyAction constructor. Block and selection are
   * registered only in their right-hand form.
   */
  public void addActions(Consumer<? super ApplyAction> actions, Consumer<? super ApplyAction> leftActions) {
    actions.accept(new InnerChangeRightAction(this, ActionTypes.INNER_RIGHT, null));
    actions.accept(new InnerChangeLeftAction(this, ActionTypes.INNER_LEFT, leftActions));
    actions.accept(new LineRightAction(this, ActionTypes.LINE_RIGHT, null));
    actions.accept(new LineLeftAction(this, ActionTypes.LINE_LEFT, leftActions));
    actions.accept(new SideRightAction(this, SideMode.RIGHT, null));
    actions.accept(new SideLeftAction(this, SideMode.LEFT, leftActions));
    actions.accept(new BlockRightAction(this, ActionTypes.BLOCK_RIGHT, null));
    actions.accept(new SelectionRightAction(this, ActionTypes.SELECTION_RIGHT, null));
  }

  /**
   * For a unified line inside a block, the line's LineSide picks the direction, and the matching
   * visibility flag must be set. The runnable replaces a whole-line block range (column 0 to
   * Integer.MAX_VALUE) in the opposite side's editor. It returns null without a model, outside a
   * block, for a hidden side, or through replaceLinesRunnable when that editor is absent.
   */
  @Nullable
  public Runnable unifiedBlockRunnable(int line, boolean leftVisible, boolean rightVisible) {
    DiffModel diffModel = this.diffSource.getDiffModel();
    if (diffModel == null) {
      return null;
    } else {
      LineModel lineModel = diffModel.getLineModel();
      DiffBlock block = lineModel.getBlockAt(line);
      if (block == null) {
        return null;
      } else {
        LineSide side = lineModel.getLineSide(line);
        if (leftVisible && side == LineSide.left) {
          LineTarget rightTarget = diffModel.getLineTarget(Side.RIGHT);
          return this.replaceLinesRunnable(ApplyTarget.unified, false, block.getLeftStart(), 0, block.getRightStart(), Integer.MAX_VALUE, rightTarget, diffModel, "applyUnifiedBlockLeft");
        } else if (rightVisible && side == LineSide.right) {
          LineTarget leftTarget = diffModel.getLineTarget(Side.LEFT);
          return this.replaceLinesRunnable(ApplyTarget.unified, true, block.getRightStart(), 0, block.getRightEnd(), Integer.MAX_VALUE, leftTarget, diffModel, "applyUnifiedBlockRight");
        } else {
          return null;
        }
      }
    }
  }

  /**
   * Applies only the single unified line [line, line + 1). A left line qualifies only when the
   * block's right range is empty (getRightStart equals getRightEnd); a right line has its own
   * start comparison. A line that fails its check, or whose side is hidden, falls through to null.
   */
  @Nullable
  public Runnable unifiedLineRunnable(int line, boolean leftVisible, boolean rightVisible) {
    DiffModel diffModel = this.diffSource.getDiffModel();
    if (diffModel == null) {
      return null;
    } else {
      LineModel lineModel = diffModel.getLineModel();
      DiffBlock block = lineModel.getBlockAt(line);
      if (block == null) {
        return null;
      } else {
        LineSide side = lineModel.getLineSide(line);
        LineTarget target;
        if (leftVisible && side == LineSide.left) {
          target = diffModel.getLineTarget(Side.RIGHT);
          if (target != null && block.getRightStart() == block.getRightEnd()) {
            return this.replaceLinesRunnable(ApplyTarget.unified, false, line, 0, line + 1, Integer.MAX_VALUE, target, diffModel, "applyUnifiedLineLeft");
          }
        }

        if (rightVisible && side == LineSide.right) {
          target = diffModel.getLineTarget(Side.LEFT);
          if (target != null && block.getLeftStart() == block.getRightStart()) {
            return this.replaceLinesRunnable(ApplyTarget.unified, true, line, 0, line + 1, Integer.MAX_VALUE, target, diffModel, "applyUnifiedLineRight");
          }
        }

        return null;
      }
    }
  }

  /**
   * Like the line variant, but applies only the intra-line token range under the caret. The line
   * must have inner spans, and findInnerChange must locate one at the caret, else the result is
   * null. The flag passed on is true for left lines and is inverted before it reaches
   * replaceLinesRunnable.
   */
  @Nullable
  public Runnable unifiedInnerChangeRunnable(int line, boolean leftVisible, boolean rightVisible) {
    DiffModel diffModel = this.diffSource.getDiffModel();
    if (diffModel == null) {
      return null;
    } else {
      LineModel lineModel = diffModel.getLineModel();
      DiffBlock block = lineModel.getBlockAt(line);
      if (block == null) {
        return null;
      } else {
        LineSide side = lineModel.getLineSide(line);
        LineTarget target;
        List<InnerSpan> spans;
        if (leftVisible && side == LineSide.left) {
          target = diffModel.getLineTarget(Side.RIGHT);
          if (target != null) {
            spans = lineModel.getInnerSpans(line);
            if (spans != null) {
              return this.unifiedInnerLineChangeRunnable(true, line, spans, target, diffModel);
            }
          }
        }

        if (rightVisible && side == LineSide.right) {
          target = diffModel.getLineTarget(Side.LEFT);
          if (target != null) {
            spans = lineModel.getInnerSpans(line);
            if (spans != null) {
              return this.unifiedInnerLineChangeRunnable(false, line, spans, target, diffModel);
            }
          }
        }

        return null;
      }
    }
  }

  /**
   * Passes !left as selectionRunnable's left flag, so the editor written is Side.of(!left); the
   * debug title keeps the caller's direction.
   */
  @Nullable
  public Runnable unifiedSelectionRunnable(boolean left) {
    return this.selectionRunnable(ApplyTarget.unified, !left, "applyUnifiedSelection" + (left ? "Left" : "Right"));
  }

  /**
   * ApplyTarget.forSide(left) picks the pane whose selection is read, and the same inversion as
   * above picks the editor written.
   */
  @Nullable
  public Runnable sideSelectionRunnable(boolean left) {
    return this.selectionRunnable(ApplyTarget.forSide(left), !left, "applySideSelection" + (left ? "Left" : "Right"));
  }

  /**
   * Takes the block directly and, unlike the line-based factories, never moves the caret. The
   * target editor is fixed when the runnable is created, but the block's start and end for the
   * left flag are read only when it runs.
   */
  @Nullable
  public Runnable unifiedBlockApply(final DiffBlock block, final boolean left) {
    final DiffModel diffModel = this.diffSource.getDiffModel();
    if (diffModel == null) {
      return null;
    } else {
      final LineTarget targetEditor = diffModel.getLineTarget(Side.of(!left));
      return targetEditor == null ? null : new Runnable() {
        public void run() {
          final int startTargetLine = block.start(left);
          final int endTargetLine = block.end(left);
          ChangesApplyActions.this.diffSource.execute(new Runnable() {
            public void run() {
              ChangesApplyActions.this.replaceLines(startTargetLine, 0, endTargetLine, Integer.MAX_VALUE, targetEditor, !left, ApplyTarget.unified, diffModel, "applyUnifiedBlock" + (left ? "Left" : "Right"));
            }
          }, null);
        }
      };
    }
  }

  /**
   * Applies a SideBlock from one side pane to the other editor, running the edit with the source
   * side so the view is shown from that side.
   */
  @Nullable
  public Runnable sideBlockApply(SideBlock block, boolean left) {
    final DiffModel diffModel = this.diffSource.getDiffModel();
    if (diffModel == null) {
      return null;
    } else {
      final Side side = Side.of(left);
      final LineTarget targetEditor = diffModel.getLineTarget(side.opposite());
      return targetEditor == null ? null : new Runnable() {
        public void run() {
          LineSides lineSides = diffModel.getLineSides(side);
          final int sourceStart = block.getStart(side);
          final int sourceEnd = block.getEnd(side);
          int caretLine = lineSides.getLine(LineKind.CARET);
          int targetInsertionLine;
          // move the caret into the block unless it is already there
          if (caretLine < sourceStart || caretLine >= sourceEnd) {
            if (sourceStart >= diffModel.getLineSides(side).getLineCount()) {
              Checks.assertTrue(sourceEnd == sourceStart);
              targetInsertionLine = sourceStart - 1;
            } else {
              targetInsertionLine = sourceStart;
            }

            diffModel.selectLine(side, LineKind.CARET, targetInsertionLine, false);
          }

          ChangesApplyActions.this.diffSource.execute(new Runnable() {
            public void run() {
              ChangesApplyActions.this.replaceLines(sourceStart, 0, sourceEnd, Integer.MAX_VALUE, targetEditor, !left, ApplyTarget.forSide(left), diffModel, "applySideBlock" + (left ? "Left" : "Right"));
            }
          }, Side.of(left));
        }
      };
    }
  }

  /**
   * Finds the block that contains line on this pane (BlockPosition.at) and applies all its lines
   * to the opposite editor. It returns null when there is no model, no opposite editor or no block
   * at the line.
   */
  @Nullable
  public Runnable sideBlockRunnable(int line, boolean left) {
    DiffModel diffModel = this.diffSource.getDiffModel();
    if (diffModel == null) {
      return null;
    } else {
      Side side = Side.of(left);
      LineSides lineSides = diffModel.getLineSides(side);
      LineTarget target = diffModel.getLineTarget(side.opposite());
      if (target != null) {
        SideBlock block = lineSides.getBlock(line, BlockPosition.at);
        if (block != null) {
          return this.replaceLinesRunnable(ApplyTarget.forSide(left), !left, block.getStart(side), 0, block.getEnd(side), Integer.MAX_VALUE, target, diffModel, "applySideBlock" + (left ? "Left" : "Right"));
        }
      }

      return null;
    }
  }

  /**
   * Only for a line that lies in no block on this side. It uses the nearest block before the line,
   * or the one after it when none is before, and applies that block's range to the opposite
   * editor. The caret is placed on the given line itself, not inside the block.
   */
  @Nullable
  public Runnable sideBlockDeletionRunnable(int line, final boolean left) {
    final DiffModel diffModel = this.diffSource.getDiffModel();
    if (diffModel == null) {
      return null;
    } else {
      final Side side = Side.of(left);
      LineSides lineSides = diffModel.getLineSides(side);
      final LineTarget target = diffModel.getLineTarget(side.opposite());
      if (target != null && lineSides.getBlock(line, BlockPosition.at) == null) {
        SideBlock adjacentBlock = lineSides.getBlock(line, BlockPosition.before);
        if (adjacentBlock == null) {
          adjacentBlock = lineSides.getBlock(line, BlockPosition.after);
        }

        if (adjacentBlock != null) {
          // adjacentBlock is reassigned above, so it is copied to a final local the anonymous
          // runnable can capture.
          final SideBlock block = adjacentBlock;
          return new Runnable() {
            public void run() {
              diffModel.selectLine(side, LineKind.CARET, line, false);
              ChangesApplyActions.this.diffSource.execute(new Runnable() {
                public void run() {
                  ChangesApplyActions.this.replaceLines(block.getStart(side), 0, block.getEnd(side), Integer.MAX_VALUE, target, !left, ApplyTarget.forSide(left), diffModel, "applySideBlockDeletion" + (left ? "Left" : "Right"));
                }
              }, Side.of(left));
            }
          };
        }
      }

      return null;
    }
  }

  /**
   * Applies one line [line, line + 1) of a block to the opposite editor.
   */
  @Nullable
  public Runnable sideLineRunnable(int line, boolean left) {
    DiffModel diffModel = this.diffSource.getDiffModel();
    if (diffModel == null) {
      return null;
    } else {
      Side side = Side.of(left);
      LineSides lineSides = diffModel.getLineSides(side);
      LineTarget target = diffModel.getLineTarget(side.opposite());
      if (target != null) {
        SideBlock block = lineSides.getBlock(line, BlockPosition.at);
        if (block == null) {
          return null;
        } else {
          int otherLineCount = block.getLineCount(side.opposite());
          int lineCount = block.getLineCount(side);
          return otherLineCount == 0 || otherLineCount == lineCount || line == block.getStart(side) || line == block.getEnd(side) - 1 ? this.replaceLinesRunnable(ApplyTarget.forSide(left), !left, line, 0, line + 1, Integer.MAX_VALUE, target, diffModel, "applySideLine" + (left ? "Left" : "Right")) : null;
        }
      } else {
        return null;
      }
    }
  }

  /**
   * Needs both a block at the line and inner spans for it. The caret in the matching pane's text
   * widget picks the span through findInnerChange, and the resulting range, columns included, is
   * applied.
   */
  @Nullable
  public Runnable sideInnerLineChangeRunnable(int line, boolean left) {
    DiffModel diffModel = this.diffSource.getDiffModel();
    if (diffModel == null) {
      return null;
    } else {
      Side side = Side.of(left);
      LineSides lineSides = diffModel.getLineSides(side);
      LineTarget target = diffModel.getLineTarget(side.opposite());
      if (target != null) {
        SideBlock block = lineSides.getBlock(line, BlockPosition.at);
        List<InnerSpan> spans = lineSides.getInnerSpans(line);
        if (block != null && spans != null) {
          InnerChangeRange range = this.findInnerChange(line, spans, (left ? this.leftPane : this.rightPane).getTextWidget());
          return range == null ? null : this.replaceLinesRunnable(ApplyTarget.forSide(left), !left, range.startLine, range.startColumn, range.endLine, range.endColumn, target, diffModel, "applySideInnerLineChange" + (left ? "Left" : "Right"));
        } else {
          return null;
        }
      } else {
        return null;
      }
    }
  }

  /**
   * Unified counterpart of sideInnerLineChangeRunnable; it reads the caret from the unified pane's
   * widget and inverts left for the write.
   */
  @Nullable
  private Runnable unifiedInnerLineChangeRunnable(boolean left, int line, List<InnerSpan> spans, LineTarget targetEditor, DiffModel diffModel) {
    InnerChangeRange range = this.findInnerChange(line, spans, this.unifiedPane.getTextWidget());
    return range == null ? null : this.replaceLinesRunnable(ApplyTarget.unified, !left, range.startLine, range.startColumn, range.endLine, range.endColumn, targetEditor, diffModel, "applyUnifiedInnerLineChange" + (left ? "Left" : "Right"));
  }

  /**
   * Returns null when targetEditor is null. Otherwise the runnable places the caret on sourceLine
   * in the source view, then runs replaceLines through diffSource.execute with the source side,
   * which is null for the unified view.
   */
  @Nullable
  private Runnable replaceLinesRunnable(@NotNull final ApplyTarget applyTarget, final boolean left, final int sourceLine, final int sourceOffset, final int targetLine, final int targetOffset, @Nullable final LineTarget targetEditor, final DiffModel diffModel, @NotNull final String debugTitle) {
    return targetEditor == null ? null : new Runnable() {
      public void run() {
        Side lineSide;
        // For side panes, the assertions tie the flag to the pane: a left-pane source must pass
        // left == false, and a right-pane source must pass left == true.
        if (applyTarget == ApplyTarget.left) {
          Checks.assertTrue(!left);
          diffModel.selectLine(Side.LEFT, LineKind.CARET, sourceLine, false);
          lineSide = Side.LEFT;
        } else if (applyTarget == ApplyTarget.right) {
          Checks.assertTrue(left);
          diffModel.selectLine(Side.RIGHT, LineKind.CARET, sourceLine, false);
          lineSide = Side.RIGHT;
        } else {
          // Any ApplyTarget other than left, right or unified throws SyncNotImplementedException
          // when the runnable runs, not when it is built.
          if (applyTarget != ApplyTarget.unified) {
            throw new SyncNotImplementedException();
          }

          diffModel.selectUnifiedLine(LineKind.CARET, sourceLine, false);
          lineSide = null;
        }

        ChangesApplyActions.this.diffSource.execute(new Runnable() {
          public void run() {
            ChangesApplyActions.this.replaceLines(sourceLine, sourceOffset, targetLine, targetOffset, targetEditor, left, applyTarget, diffModel, debugTitle);
          }
        }, lineSide);
      }
    };
  }

  /**
   * Maps the caret to a token range. It needs an empty selection (y of getSelectionRange is a
   * length) with the caret on line, then compares the caret's column within that line against the
   * spans in order.
   */
  @Nullable
  private InnerChangeRange findInnerChange(int line, List<InnerSpan> spans, StyledText text) {
    Point selection = text.getSelectionRange();
    if (selection.y != 0) {
      return null;
    } else if (text.getLineAtOffset(selection.x) != line) {
      return null;
    } else if (spans == null) {
      return null;
    } else {
      int offset = selection.x - text.getOffsetAtLine(line);
      // the first span that does not end before the caret decides
      for (InnerSpan span : spans) {
        // A caret exactly at a span's end offset still counts as inside that span.
        if (offset > span.getEndOffset()) {
          continue;
        }

        // A caret in the gap before the first span that reaches it matches nothing, so the result
        // is null rather than a later span.
        if (offset < span.getStartOffset()) {
          return null;
        }

        TokenRange tokens = span.getTokens();
        int spanLine = span.getLine();
        int targetStartLine = line + tokens.getStartLine() - spanLine;
        int targetEndLine = line + tokens.getEndLine() - spanLine + 1;
        return new InnerChangeRange(targetStartLine, tokens.getStartColumn(), targetEndLine, tokens.getEndColumn());
      }

      return null;
    }
  }

  /**
   * Writes the source range into targetEditor. If targetEditor is neither of the current model's
   * two line targets, the runnable was built for contents that have since been replaced, so
   * nothing is written and it only beeps.
   */
  private void replaceLines(int sourceStartLine, int sourceStartOffset, int sourceEndLine, int sourceEndOffset, LineTarget targetEditor, boolean left, @Nullable ApplyTarget applyTarget, @NotNull DiffModel diffModel, @NotNull String debugTitle) {
    Side targetSide = Side.of(left);
    if (diffModel.getLineTarget(targetSide) != targetEditor && diffModel.getLineTarget(targetSide.opposite()) != targetEditor) {
      log.debug("Ignoring replace lines for obsolete contents.");
      UiServices.beep();
    } else {
      boolean ok = targetEditor.replaceLines(sourceStartLine, sourceStartOffset, sourceEndLine - 1, sourceEndOffset - 1, applyTarget, debugTitle);
      if (!ok) {
        UiServices.beep();
      } else {
        // A failed write beeps and leaves the model as it was. After a successful write, refresh
        // rebuilds the model, so the holder must then return a non-null one, which Checks.notNull
        // enforces.
        this.diffSource.refresh();
        DiffModel newDiffModel = Checks.notNull(this.diffSource.getDiffModel());
        this.diffSource.showDiffModel(newDiffModel, Side.of(left));
      }
    }
  }

  /**
   * Turns the current text selection of the pane chosen by applyTarget into a line and column
   * range and applies it to the editor of Side.of(left).
   */
  @Nullable
  private Runnable selectionRunnable(@NotNull ApplyTarget applyTarget, final boolean left, @NotNull final String debugTitle) {
    DiffModel diffModel = this.diffSource.getDiffModel();
    if (diffModel == null) {
      return null;
    } else {
      LineTarget target = diffModel.getLineTarget(Side.of(left));
      if (target == null) {
        return null;
      } else {
        StyledText styledText;
        if (applyTarget == ApplyTarget.left) {
          styledText = this.leftPane.text;
        } else if (applyTarget == ApplyTarget.right) {
          styledText = this.rightPane.text;
        } else {
          if (applyTarget != ApplyTarget.unified) {
            throw new SyncNotImplementedException();
          }

          styledText = this.unifiedPane.text;
        }

        // getSelection gives start and end offsets, unlike getSelectionRange in findInnerChange,
        // whose y is a length; equal offsets mean nothing is selected.
        Point selection = styledText.getSelection();
        int sourceStartOffset = selection.x;
        int sourceEndOffset = selection.y;
        if (sourceStartOffset == sourceEndOffset) {
          return null;
        } else {
          int sourceStartLine = styledText.getLineAtOffset(sourceStartOffset);
          int sourceStartLineStart = sourceStartOffset - styledText.getOffsetAtLine(sourceStartLine);
          int sourceEndLine = styledText.getLineAtOffset(sourceEndOffset);
          int sourceEndLineStart = sourceEndOffset - styledText.getOffsetAtLine(sourceEndLine);
          if (applyTarget == ApplyTarget.unified) {
            // the selection must cover at least one line of the side to apply
            boolean valid = false;

            for(int line = sourceStartLine; line <= sourceEndLine; ++line) {
              LineSide side = diffModel.getLineModel().getLineSide(line);
              // A left line counts when left is false and a right line when left is true, that is,
              // a line from the side opposite the editor being written.
              if (side == LineSide.left && !left || side == LineSide.right && left) {
                valid = true;
                break;
              }
            }

            if (!valid) {
              return null;
            }
          }

          // sourceEndLine + 1 makes the end exclusive, matching replaceLines, which subtracts 1
          // from both the end line and the end column.
          return this.replaceLinesRunnable(applyTarget, left, sourceStartLine, sourceStartLineStart, sourceEndLine + 1, sourceEndLineStart, target, diffModel, debugTitle);
        }
      }
    }
  }
}
