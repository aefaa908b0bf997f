package norterex;

import java.util.function.Consumer;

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

	MicButton(@NotNull Composite parent, @NotNull String tooltip) {
		container = Layouts.createComposite(parent);
		FillLayout fillLayout = new FillLayout();
		fillLayout.marginWidth = 0;
		fillLayout.marginHeight = 0;
		container.setLayout(fillLayout);

		button = Layouts.createButton(false, container);
		SizeHints.apply(container, SizeHints.of(button));

		animator = new ImageAnimator(
			button,
			0L,
			(Consumer<AnimationFrame>) this::onSpeechState);
		setLabel(tooltip);
		button.setImage(SpeechIcons.get(true));
	}

	@Override
	@NotNull
	public Button getControl() {
		Button control = button;
		return control;
	}

	@Override
	public void update(@NotNull String toolTip, boolean enabled, boolean active, @NotNull String message) {
		setLabel(toolTip);
		container.setToolTipText(message);
		button.setToolTipText(message);
		button.setEnabled(enabled);
		this.recording = active;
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
		button.setImage(SpeechIcons.get(button.getEnabled()));
	}

	@NotNull
	Control getContainer() {
		Composite composite = container;
		return composite;
	}

	void bindTo(@NotNull Section button) {
		button.add(this.button);
	}

	private void setLabel(@NotNull String tooltip) {
		Tooltips textBuilder = new Tooltips();
		textBuilder.setOriginal(button.getText());
		textBuilder.setLabel(tooltip);
		button.setText(textBuilder.build());
	}

	private void onSpeechState(@Nullable AnimationFrame state) {
		if (button.isDisposed() || !recording) {
			return;
		}

		if (state instanceof ImageFrame frame) {
			button.setImage(frame.getImage());
		}
	}
}
