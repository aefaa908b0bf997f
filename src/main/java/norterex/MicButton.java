/*
 * Microphone button for speech input, wrapped in a zero-margin fill container. update applies
 * label, tooltip and enabled state; while active it runs an image animator whose frames become the
 * button image, otherwise it shows the static speech icon for the enabled state. The recording
 * flag is shared between update, reset and the frame callback, so frames cease to change the image
 * as soon as recording is switched off.
 */
package norterex;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.syntevo.norterex.SpeechIcons;

final class MicButton implements SpeechInputView {
	@NotNull
	private final Composite container;
	@NotNull
	private final Button button;
	@NotNull
	private final ImageAnimator animator;
	private boolean recording;

	MicButton(@NotNull Composite parent, @NotNull String label) {
		container = Layouts.createComposite(parent);
		FillLayout fillLayout = new FillLayout();
		fillLayout.marginWidth = 0;
		fillLayout.marginHeight = 0;
		container.setLayout(fillLayout);

		button = Layouts.createButton(false, container);
		// The container takes its size hints from the button, so the wrapper claims the button's
		// size.
		SizeHints.apply(container, SizeHints.of(button));

		animator = new ImageAnimator(
			button,
			0L,
			this::onFrame);
		setLabel(label);
		button.setImage(SpeechIcons.get(true));
	}

	@Override
	@NotNull
	public Button getControl() {
		return button;
	}

	@Override
	public void update(@NotNull String label, boolean enabled, boolean active, @NotNull String message) {
		setLabel(label);
		container.setToolTipText(message);
		button.setToolTipText(message);
		button.setEnabled(enabled);
		this.recording = active;
		// The static icon is set only when inactive; while active, the animator's frames supply
		// the image.
		if (recording) {
			animator.setEnabled(true);
			animator.start();
		} else {
			animator.setEnabled(false);
			button.setImage(SpeechIcons.get(enabled));
		}
	}

	@Override
	public void reset() {
		this.recording = false;
		animator.setEnabled(false);
		// Uses the button's current enabled state, because reset gets no enabled flag of its own.
		button.setImage(SpeechIcons.get(button.getEnabled()));
	}

	@NotNull
	Control getContainer() {
		return container;
	}

	void bindTo(@NotNull Section section) {
		section.add(button);
	}

	private void setLabel(@NotNull String label) {
		Mnemonics textBuilder = new Mnemonics();
		// The current button text is handed to Mnemonics together with the new label, and the
		// built result replaces the text.
		textBuilder.setOriginal(button.getText());
		textBuilder.setLabel(label);
		button.setText(textBuilder.build());
	}

	private void onFrame(@Nullable AnimationFrame frame) {
		// Frames arriving after disposal or after recording stopped are dropped, so they cannot
		// overwrite the static icon set by update or reset.
		if (button.isDisposed() || !recording) {
			return;
		}

		// Frames of other kinds leave the image unchanged.
		if (frame instanceof ImageFrame image) {
			button.setImage(image.getImage());
		}
	}
}
