/*
 * create checks the configured address and returns a setup holding either a transcriber or the
 * reason speech input is unavailable. It is one or the other, never both. transcribe then sends
 * one blocking POST per recording on the caller's thread, while the HTTP client runs its own async
 * work on the worker's executor.
 */
package norterex;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Turns recorded speech into text: posts the WAV recording to the transcription service that
 * {@link TranscriptionServiceProp} names and answers the text of its reply.
 */
final class SpeechTranscriber {

	private final URI service;
	private final HttpClient client;

	private SpeechTranscriber(@NotNull URI service, @NotNull HttpClient client) {
		this.service = service;
		this.client = client;
	}

	@NotNull
	static TranscriberSetup create(@NotNull AgentPrompt prompt, @NotNull BackgroundWorker worker, @NotNull ParentWindow window) {
		final String address = new TranscriptionServiceProp().getValue();
		// A blank address, even one of spaces only, turns speech input off without raising an
		// error.
		if (address.isBlank()) {
			return new TranscriberSetup(null, "Speech input is unavailable: no transcription service is set (ai.agent.speech.transcriptionUrl).");
		}
		final URI service;
		try {
			// URI.create rejects malformed syntax only; it does not check that the host exists.
			service = URI.create(address);
		}
		catch (IllegalArgumentException e) {
			return new TranscriberSetup(null, "Speech input is unavailable: the transcription service address '" + address + "' is invalid.");
		}
		// startsWith("http") admits both http and https. A relative address has no scheme and is
		// refused.
		if (service.getScheme() == null || !service.getScheme().startsWith("http")) {
			return new TranscriberSetup(null, "Speech input is unavailable: the transcription service address '" + address + "' is no HTTP address.");
		}
		return new TranscriberSetup(new SpeechTranscriber(service, HttpClient.newBuilder().executor(worker.getExecutor()).build()), null);
	}

	@NotNull
	String transcribe(@NotNull byte[] wav) throws IOException {
		final HttpRequest request = HttpRequest.newBuilder(service)
				.header("Content-Type", "audio/wav")
				.POST(HttpRequest.BodyPublishers.ofByteArray(wav))
				.build();
		final HttpResponse<String> response;
		try {
			// send blocks until the reply arrives. The body is decoded as UTF-8 whatever charset
			// the reply declares.
			response = client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		}
		catch (InterruptedException e) {
			// The interrupt flag is restored before the interruption is reported as
			// TranscriptionAbortedException.
			Thread.currentThread().interrupt();
			throw new TranscriptionAbortedException(e);
		}
		// Only 200 counts as success. Any other status, even another 2xx code, becomes an
		// IOException carrying the status and the body.
		if (response.statusCode() != 200) {
			throw new IOException("The transcription service answered " + response.statusCode() + ": " + response.body());
		}
		return response.body();
	}
}
